/*
 * Exercises how SegmentNode and LoopNode write missing-node and occurrence-count errors into a
 * shared ErrorSummary. It checks each entry's code, syntax code and message in the order they were
 * reported, and the segment index each one keeps.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class SegmentLoopTest {
	/**
	 * Flattens the summary into one line per error, made of code, syntax code and message, so the
	 * whole list compares as a single string.
	 */
	private static String describe(ErrorSummary summary) {
		StringBuilder s = new StringBuilder();
		for (ErrorSummary.Error e : summary.getErrors()) s.append(e.code).append(' ').append(e.syntaxCode).append(' ').append(e.message).append('\n');
		return s.toString();
	}

	@Test
	void reportsMissingAndMisCountedNodes() {
		ErrorSummary summary = new ErrorSummary();
		SegmentNode segment = new SegmentNode();
		segment.setTag("BEG");
		LoopNode loop = new LoopNode();
		loop.setTag("N1");
		segment.reportMissing(summary, 3, "REF", 0, 0);
		loop.reportMissing(summary, 4, "", 0, 0);
		segment.reportOccurrenceError(summary, 2, 5, "BEG", 0, 0);
		segment.reportOccurrenceError(summary, 3, 6, "BEG", 0, 0);
		loop.reportOccurrenceError(summary, 2, 7, "N1", 0, 0);
		loop.reportOccurrenceError(summary, 0, 8, "N1", 0, 0);
		segment.reportOccurrenceError(summary, 0, 9, "BEG", 0, 0);
		// The second argument of reportOccurrenceError picks the case: 2 reports too many
		// occurrences, with syntax code 5 for a segment and 4 for a loop; 0 reports too few, with
		// I8 for a segment and I7 for a loop. 3 adds nothing, which is why index 6 is absent
		// below.
		assertEquals("30 3 The segment BEG with tag  is required, but was not found.(Error processing segment: REF)\n"
				+ "31 I7 The loop N1 with tag  is required, but was not found.\n"
				+ "32 5 Segment BEG has more occurences that allowed by schema (1)\n"
				+ "32 4 Loop N1 has more occurences that allowed by schema (1)\n"
				+ "33 I7 Loop N1 has fewer occurences that allowed by schema (1)\n"
				+ "33 I8 Segment BEG has fewer occurences that allowed by schema (1)\n", describe(summary));
		assertEquals(3, new GroupNode().getType());
		assertTrue(new GroupNode().isGroup());
		assertFalse(segment.isGroup());
		// A null summary is accepted without effect, so the index list still holds the six entries
		// reported earlier.
		segment.reportMissing(null, 0, "", 0, 0);
		assertEquals(List.of(3, 4, 5, 7, 8, 9), summary.getErrors().stream().map(e -> e.segmentIndex).toList());
	}
}
