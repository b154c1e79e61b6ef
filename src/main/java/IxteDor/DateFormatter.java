package IxteDor;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Parses a date or timestamp text and formats it again with a pattern in which "fff" stands for
 * milliseconds and "z" for the offset, as in "yyyy-MM-dd'T'HH:mm:ss.fffz".
 */
public class DateFormatter {
	private final OffsetDateTime value;

	private DateFormatter(OffsetDateTime value) {
		this.value = value;
	}

	/** Reads ISO forms, with or without a time and an offset; without an offset utc decides. */
	public static DateFormatter parse(String text, boolean local, boolean utc) throws QueryException {
		// A space between date and time is accepted as 'T'.
		String t = text.trim().replace(' ', 'T');
		// This offset applies only when the text has none: UTC, unless local is true and utc is
		// false.
		ZoneOffset zone = utc || !local ? ZoneOffset.UTC : OffsetDateTime.now().getOffset();
		try {
			// Ten characters is a bare yyyy-MM-dd date, taken at midnight.
			if (t.length() == 10) return new DateFormatter(LocalDate.parse(t).atStartOfDay().atOffset(zone));
			try {
				return new DateFormatter(OffsetDateTime.parse(t));
			} catch (DateTimeParseException e) {
				// With no offset in the text, it is read as a local date-time with the zone above.
				return new DateFormatter(LocalDateTime.parse(t).atOffset(zone));
			}
		} catch (DateTimeParseException e) {
			throw new QueryException(e, 0, "Invalid date value: " + text);
		}
	}

	public String format(String pattern) {
		// fff becomes SSS (milliseconds) and z becomes Z (an offset such as +0000).
		String p = pattern.replace("fff", "SSS").replace("z", "Z");
		return value.format(DateTimeFormatter.ofPattern(p));
	}
}
