package IxteDor;

/**
 * A function call in an expression or select list, such as COUNT(*) or UPPER(name).
 */
public class FunctionCall extends SelectItem {
	private final SelectList<Expression> arguments;
	private final boolean aliased;
	private final String modifiers;

	public FunctionCall(String name, String alias, SelectList<Expression> arguments) {
		// A call built this way is not aliased and has no modifiers.
		this(name, alias, arguments, false, null);
	}

	/** modifiers is the word before the arguments, such as DISTINCT, or null. */
	public FunctionCall(String name, String alias, SelectList<Expression> arguments, boolean aliased, String modifiers) {
		// The first and last SelectItem arguments are left null for a call, and only the name and
		// alias are passed on.
		super(null, name, alias, null);
		this.arguments = arguments;
		this.aliased = aliased;
		this.modifiers = modifiers;
	}

	public SelectList<Expression> getArguments() {
		return arguments;
	}

	public boolean isAliased() {
		return aliased;
	}

	public String getModifiers() {
		return modifiers;
	}
}
