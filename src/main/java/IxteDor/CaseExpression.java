/*
 * Evaluates a SQL CASE expression for one row. With an operand, each WHEN condition is compared to
 * it for equality. Without an operand, each clause decides for itself and signals a miss with a
 * marker. The first matching clause gives the result, then ELSE, then null. resolveType picks and
 * caches the widest result type among the WHEN results and ELSE, and evaluate converts any
 * non-null result to it. When the expression is already a result set column, its value is read
 * from the row instead.
 */
package IxteDor;

import java.util.List;

public final class CaseExpression extends FunctionExpression {

    private final Expression operand;
    private final Expression elseExpr;

    private final List<WhenClause> whenExprs;

    /**
     * Cached by resolveType on its first call and never reset, so later calls with another context
     * get the same type.
     */
    private ColumnType resultType;

    public CaseExpression(FunctionCall funcCall, Expression caseOp, List<WhenClause> whenExprs, Expression elseExpr) {
        super(funcCall, "CASE", null);

        operand = caseOp;
        this.whenExprs = whenExprs;
        this.elseExpr = elseExpr;
    }

    @Override
    public Object evaluate(EvaluationContext context, QueryRows row) throws Exception {
        // When the value was already computed into the result set, reading it back avoids
        // evaluating the clauses again.
        if (getEvaluationInfo(context).isInResultSet()) {
            ResultColumn col =
                    context.findColumn(item);

            if (col == null) {
                throw SqlErrors.create(ErrorCategory.SQL, "Unable to find the '{0}' column in the ResultSet.", new Object[] {item.getName()});
            }

            return row.getValue(col.getIndex());
        }

        Object o = evaluateCase(context, row);

        // Null skips conversion, so a missed CASE with no ELSE yields null whatever the resolved
        // type.
        if (o == null) {
            return null;
        }

        ColumnType type = resolveType(context);

        return context.getConverter().convert(o, type.dataType, type.scale, null);
    }

    @Override
    public ColumnType resolveType(EvaluationContext context) throws Exception {
        if (resultType == null) {
            for (int i = 0; i < whenExprs.size(); i++) {
                ColumnType w = whenExprs.get(i).resolveType(context);

                // The first clause sets the type, and each later one replaces it only when
                // shouldWiden says so: types A then B end as B only if shouldWiden(A, B) holds.
                if (resultType == null || TypeRules.shouldWiden(resultType.dataType, w.dataType)) {
                    resultType = w;
                }
            }

            // Reached only with an empty clause list.
            if (resultType == null) {
                throw SqlErrors.create(ErrorCategory.SQL, "Unable to read the WHEN expression.");
            }

            if (elseExpr != null) {
                ColumnType type = elseExpr.resolveType(context);

                if (TypeRules.shouldWiden(resultType.dataType, type.dataType)) {
                    resultType = type;
                }
            }
        }

        return resultType;
    }

    @Override
    public boolean isDeterministic() throws Exception {
        if (operand != null && !operand.isDeterministic()) {
            return false;
        }

        for (int i = 0; i < whenExprs.size(); i++) {
            if ( !whenExprs.get(i).isDeterministic()) {
                return false;
            }
        }

        if (elseExpr == null || !elseExpr.isDeterministic()) {
            return false;
        }

        return true;
    }

    private Object evaluateCase(EvaluationContext context, QueryRows row) throws Exception {
        Object caseVal = null;

        boolean hasCaseVal = false;

        if (operand != null) {
            caseVal = operand.evaluate(context, row);

            hasCaseVal = true;
        }

        if (whenExprs != null) {
            for (int i = 0; i < whenExprs.size(); i++) {
                WhenClause clause =
                        whenExprs.get(i);

                if (hasCaseVal) {
                    Object whenVal = clause.getCondition().evaluate(context, row);

                    // A null comparison result counts as no match, as does false.
                    Object eqVal = context.getComparer().compare(caseVal, whenVal, ComparisonOperator.EQUAL);

                    if (eqVal != null && (Boolean) eqVal) {
                        return clause.getResult().evaluate(context, row);
                    }
                } else {
                    Object resultVal = clause.evaluate(context, row);

                    // a clause that does not match returns the NO_MATCH marker
                    if (WhenClause.NO_MATCH != resultVal) {
                        return resultVal;
                    }
                }
            }
        }

        if (elseExpr != null) {
            return elseExpr.evaluate(context, row);
        }

        return null;
    }
}
