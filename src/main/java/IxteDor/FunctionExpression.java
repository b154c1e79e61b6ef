package IxteDor;

/**
 * A function evaluated by the engine, built from its call in the select list.
 */
public class FunctionExpression extends Expression {
	/**
	 * This is the select-list call the function was built from.
	 */
	protected final FunctionCall item;
	private final String name;
	private final SelectList<Expression> arguments;

	public FunctionExpression(FunctionCall item, String name, SelectList<Expression> arguments) {
		this.item = item;
		this.name = name;
		this.arguments = arguments;
	}

	@Override
	public String getName() {
		return name;
	}

	public SelectList<Expression> getArguments() {
		return arguments;
	}

	/** Where this function's value comes from in the given context. */
	public EvaluationContext getEvaluationInfo(EvaluationContext context) {
		// By default the function is evaluated in the given context, and subclasses may return
		// another one.
		return context;
	}
}
