/*
 * Base class for window functions. Subclasses supply validate, createState and apply, and run
 * calls them in that order, then reads one value per frame row from the resulting state. run
 * expects the context to be a WindowDefinition and apply to return a WindowState. The check
 * helpers throw a wrapped SqlError when a call uses FILTER, PARTITION BY or nesting.
 */
package IxteDor;

/**
 * A function over the rows of a window. run validates the call, creates the state from the
 * arguments, applies the argument value and gives each row of the frame its value.
 */
public abstract class WindowFunction {
	private final FunctionContext context;
	private final Attributes attributes;
	private final ParserContext parserContext;

	protected WindowFunction(FunctionContext context, Attributes attributes, ParserContext parserContext) {
		this.context = context;
		this.attributes = attributes;
		this.parserContext = parserContext;
	}

	public FunctionContext getContext() {
		return context;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public abstract void validate(String name, Expression expression, Expression offset, Expression dflt, boolean aggregate)
			throws Exception;

	protected abstract WindowState createState(ExpressionList args, int key, boolean empty);

	protected abstract Value apply(WindowState state, Value value) throws Exception;

	public Object[] run(String name, Expression argument, ExpressionList args, Value value) throws Exception {
		validate(name, argument, null, null, false);
		// Creates the state with key 0, marked empty when there are no arguments, then applies the
		// value to it.
		WindowState state = (WindowState) apply(createState(args, 0, args.size() == 0), value);
		WindowDefinition window = (WindowDefinition) context;
		// The frame is inclusive at both ends. For example, start 2 and end 4 give three values,
		// read at rows 2, 3 and 4.
		Object[] values = new Object[(int) (window.getFrameEnd() - window.getFrameStart() + 1)];
		for (int i = 0; i < values.length; i++) values[i] = state.getValueAt(window.getFrameStart() + i);
		return values;
	}

	protected void checkNoFilter(String name) {
		if (context.getFilter() != null) throw error("FILTER is not allowed in the function '" + name + "'");
	}

	protected void checkNoPartition(String name) {
		// A PARTITION BY list that is present but empty passes this check.
		if (context.getPartitionBy() != null && !context.getPartitionBy().isEmpty())
			throw error("PARTITION BY is not allowed in the function '" + name + "'");
	}

	protected void checkNoNested(String name) {
		if (context.isNested()) throw error("The function '" + name + "' cannot be nested in another function.");
	}

	private static RuntimeException error(String message) {
		return Errors.wrap(new SqlError(393217, message));
	}
}
