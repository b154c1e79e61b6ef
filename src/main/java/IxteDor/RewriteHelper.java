/*
 * Rewrites share untouched subtrees. rewrite copies only the nodes on the path from a replaced
 * node up to the root, and replaceJoin copies only the table references from the head down to the
 * replaced join, so callers can test for a change with ==.
 */
package IxteDor;

/**
 * Rewrites expression trees and join chains. Nothing is changed in place: a changed tree is a
 * new tree, and an unchanged one is the same object.
 */
public class RewriteHelper {
	/** The operands of a node, in order; leaves have none. */
	static Expression[] children(Expression e) {
		// The first type that matches decides the operands; a SelectItem counts only when it wraps
		// an expression.
		if (e instanceof ComparisonExpression)
			return new Expression[] { ((ComparisonExpression) e).getLeftOperand(), ((ComparisonExpression) e).getRightOperand() };
		if (e instanceof NotExpression) return new Expression[] { ((NotExpression) e).getOperand() };
		if (e instanceof BinaryExpression) return new Expression[] { ((BinaryExpression) e).getLeft(), ((BinaryExpression) e).getRight() };
		if (e instanceof ExpressionArray) return ((ExpressionArray) e).getElements();
		if (e instanceof FunctionCall) return ((FunctionCall) e).getArguments().toArray(new Expression[0]);
		if (e instanceof SelectItem && ((SelectItem) e).getExpression() != null) return new Expression[] { ((SelectItem) e).getExpression() };
		if (e instanceof WhenClause) return new Expression[] { ((WhenClause) e).getCondition(), ((WhenClause) e).getResult() };
		return new Expression[0];
	}

	public static Expression rewrite(Expression e, Expression out, ExpressionRewriter rewriter) {
		if (e == null) return null;
		// In the recursive calls out is the node e sits under, so the rewriter can decide by
		// context; an accepted node is replaced whole and its operands are not visited.
		if (rewriter.accept(e, out)) return rewriter.rewrite(e, out);
		Expression[] in = children(e);
		Expression[] next = new Expression[in.length];
		boolean changed = false;
		for (int i = 0; i < in.length; i++) {
			next[i] = rewrite(in[i], e, rewriter);
			// Identity, not equality, marks a change. Example: in NOT (a = b) with b replaced, the
			// comparison and the NOT are rebuilt while a is reused.
			changed |= next[i] != in[i];
		}
		return changed ? rebuild(e, next) : e;
	}

	private static Expression rebuild(Expression e, Expression[] c) {
		if (e instanceof ComparisonExpression) return new ComparisonExpression(c[0], ((ComparisonExpression) e).getComparison(), c[1]);
		if (e instanceof NotExpression) return new NotExpression(c[0]);
		if (e instanceof BinaryExpression) return new BinaryExpression(c[0], ((BinaryExpression) e).getOperator(), c[1]);
		if (e instanceof ExpressionArray) return new ExpressionArray(c);
		if (e instanceof WhenClause) return new WhenClause(c[0], c[1]);
		// rebuild runs only when some operand changed, so e has operands; past the cases above and
		// FunctionCall it is a SelectItem wrapping an expression, and its alias is kept.
		if (!(e instanceof FunctionCall)) return new SelectItem(c[0], ((SelectItem) e).getAlias());
		FunctionCall f = (FunctionCall) e;
		SelectList<Expression> args = new SelectList<Expression>();
		for (Expression a : c) args.add(a);
		if (f instanceof AliasedFunctionCall)
			return new AliasedFunctionCall(f.getName(), f.getAlias(), args, f.isAliased(), f.getModifiers(), ((AliasedFunctionCall) f).getAttributes());
		return new FunctionCall(f.getName(), f.getAlias(), args, f.isAliased(), f.getModifiers());
	}

	/** Replaces a join of the chain that starts at head and returns the new head. */
	public static TableRef replaceJoin(TableRef head, Join old, Join replacement) {
		Join join = head.getJoin();
		// Example: in A join B join C, replacing B's join gives a new B, then a new A whose copied
		// join points at it; if old is not in the chain, the same head returns.
		if (join == null) return head;
		if (join == old) return head.toBuilder().withJoin(replacement).build();
		TableRef next = replaceJoin(join.getTable(), old, replacement);
		if (next == join.getTable()) return head;
		Join copy = new Join(join.getJoinType(), next, join.getCondition(), join.getUsing(), join.getOptions());
		return head.toBuilder().withJoin(copy).build();
	}
}
