/*
 * NTILE window function. validate enforces where the function and its argument may appear,
 * createState supplies the per-window state, and apply reads a positive integer bucket count into
 * that state together with the window's frame bounds.
 */
package IxteDor;

import java.sql.Types;

public class NtileFunction extends WindowFunction {
	
	public NtileFunction(FunctionContext pContext, Attributes pAttr, ParserContext pPctx) {
		super(pContext, pAttr, pPctx);
	}
	
	protected WindowState createState(ExpressionList pArgs, int pKey, boolean pEmpty) {
		// With no argument at pKey, a fresh state with 1 bucket is used; otherwise the argument
		// itself must be a WindowState.
		if(pArgs.size() <= pKey) return new NtileState(1L);
		
		return (WindowState) pArgs.get(pKey);
	}
	
	public void validate(String pName, Expression pExp, Expression pOffset, Expression pDef, boolean pIsAggregate) throws Exception {
		// Filter, partition and nesting checks run before the argument check, so their errors come
		// first.
		if(pDef == null) checkNoFilter(pName);
		if(pIsAggregate) checkNoPartition(pName);
		if(getContext().isOuterScope()) checkNoNested(pName);
		
		// Throws unless the expression is a constant or reports itself as a sub-query.
		if(!(pExp instanceof LiteralExpression) && !pExp.isSubQuery()) 
			throw Errors.wrap(new SqlError(393217, "Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'"));
	}
	
	protected Value apply(WindowState pState, Value pValue) throws Exception {
		int vt = pValue.getTypeCode();
		if(vt != Types.INTEGER && vt != Types.BIGINT) 
			throw Errors.wrap(new SqlError(393217, "Only constant integer value is allowed in the 'NTILE' argument."));
		
		// INTEGER values are widened to long; any other type was already rejected above.
		long len = vt == Types.INTEGER ? ((Integer) pValue.getValue()).intValue() : ((Long) pValue.getValue()).longValue();
		// Zero and negative counts are rejected.
		if(len <= 0) throw Errors.wrap(new SqlError(393217, "Function 'NTILE' takes only positive integer values"));
		
		// The context must be a WindowDefinition, or this cast fails.
		WindowDefinition def = (WindowDefinition) getContext();
		((NtileState) pState).setBuckets(len, def.getFrameStart(), def.getFrameEnd());
		
		// The state object itself is returned as the result value.
		return pState;
	}
}
