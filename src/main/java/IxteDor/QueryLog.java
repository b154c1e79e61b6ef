package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines a session's queries log: their start messages and how each ended.
 */
public class QueryLog {
	private final List<String> lines = new ArrayList<String>();

	public synchronized void logStart(Session session, String message) {
		lines.add("START " + message);
	}

	public synchronized void logEnd(Exception error, QueryRows rows) {
		// An error takes precedence over rows, and null rows log as 0.
		if (error != null) lines.add("END error: " + error.getMessage());
		else lines.add("END rows: " + (rows == null ? 0 : rows.getRowCount()));
	}

	public synchronized List<String> getLines() {
		// Returns a copy, so callers can read it while other threads keep logging.
		return new ArrayList<String>(lines);
	}
}
