package IxteDor;

/**
 * Text comparisons of the access filters.
 */
class StringHelper extends Util {
	/**
	 * Both delegate to Util, so behaviour, null included, is Util's.
	 */
	static boolean sameText(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	static boolean containsText(String[] values, String s, boolean ignoreCase) {
		return contains(values, s, ignoreCase);
	}
}
