package IxteDor;

/**
 * Builds SQL errors; "{0}", "{1}" ... in a message take the arguments in order.
 */
class SqlErrors {
	static SqlError create(ErrorCategory category, String message, Object... args) {
		// STMT errors get 393218, every other category 393220.
		return new SqlError(category == ErrorCategory.STMT ? 393218 : 393220, format(message, args));
	}

	static String format(String message, Object... args) {
		for (int i = 0; args != null && i < args.length; i++) {
			// Replaces every occurrence; a null argument becomes the text null.
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return message;
	}
}
