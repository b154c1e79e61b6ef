package IxteDor;

/**
 * The window of a window function: its context and its frame, as row indexes from start to end.
 */
public class WindowDefinition extends FunctionContext {
	/**
	 * Both bounds are inclusive: start 2, end 4 covers indexes 2, 3 and 4.
	 */
	private final long frameStart;
	private final long frameEnd;

	public WindowDefinition(Expression filter, SelectList<Expression> partitionBy, boolean outerScope, boolean nested, long frameStart, long frameEnd) {
		super(filter, partitionBy, outerScope, nested);
		this.frameStart = frameStart;
		this.frameEnd = frameEnd;
	}

	public long getFrameStart() {
		return frameStart;
	}

	public long getFrameEnd() {
		return frameEnd;
	}
}
