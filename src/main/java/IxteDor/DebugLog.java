/*
 * Sends exceptions to the "IxteDor" java.util.logging logger: error at FINE, warn at WARNING, each
 * with its stack trace.
 */
package IxteDor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's debug log.
 */
class DebugLog {
	private static final Logger log = Logger.getLogger("IxteDor");

	static void error(Throwable e) {
		log.log(Level.FINE, e.getMessage(), e);
	}

	static void warn(Throwable e) {
		log.log(Level.WARNING, e.getMessage(), e);
	}
}
