package IxteDor;

/**
 * A function call that carries attributes of its own beside its alias.
 */
public class AliasedFunctionCall extends FunctionCall {
	private final Attributes attributes;

	public AliasedFunctionCall(String name, String alias, SelectList<Expression> arguments, boolean aliased, String modifiers,
			Attributes attributes) {
		// FunctionCall keeps the rest; only the attributes are held here.
		super(name, alias, arguments, aliased, modifiers);
		this.attributes = attributes;
	}

	public Attributes getAttributes() {
		return attributes;
	}
}
