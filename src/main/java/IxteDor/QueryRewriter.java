/*
 * Rewrites a query's select items against one table and substitutes aliases into expression trees.
 * buildAliasMap gives each item of a table's select list an alias: it reuses the alias of an
 * earlier duplicate or of a matching collected item, or resolves a freshly aliased copy through
 * resolveSelectItem. It returns a map from the original item to a column reference, which
 * substituteExpression then uses to rebuild expressions. resolveSelectList feeds each sub-query
 * item to resolveSelectItem, which appends to the caller's output, all-items and silent lists.
 * Those lists are shared state across calls, and expressionsEqual supplies the structural equality
 * used throughout.
 */
package IxteDor;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

public class QueryRewriter extends BaseQueryHandler
{
    public QueryRewriter(QueryContext context)
    {
        super(context);
    }

    /**
     * When context is null the parent's context is reused, so parent must then be non-null or a
     * NullPointerException is thrown.
     */
    public QueryRewriter(QueryRewriter parent, QueryContext context)
    {
        super(context != null ? context : parent.context);
    }

    /**
     * Produces no result for any context or session; it always returns null.
     */
    @Override
    protected QueryResult execute(QueryContext context, Session session) throws Exception
    {
        return null;
    }

    /**
     * Delegates the catalog, schema and name of tableRef to TableKeyUtils.matches; a null tableRef
     * throws NullPointerException.
     */
    protected static boolean matchesTableRef(TableRef tableRef)
    {
        return TableKeyUtils.matches(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName());
    }

    /**
     * Copies the tree bottom-up, replacing any SelectItem that is a key in aliasMap with its
     * mapped item; non-leaf nodes are rebuilt rather than edited, so the input tree is not changed
     * here. Example: SUM(x) + 1 with SUM(x) mapped to a reference aliased A becomes a new
     * BinaryExpression A + 1.
     */
    protected static Expression substituteExpression(Expression expression, Hashtable<SelectItem, SelectItem> aliasMap)
    {
        // The map lookup runs before the type dispatch, so a mapped FunctionCall is replaced whole
        // instead of being rebuilt from its arguments; a null expression fails instanceof and
        // skips the lookup.
        if (expression instanceof SelectItem && aliasMap.containsKey(expression))
        {
            return aliasMap.get(expression);
        }

        // Field references and literals are leaves and are shared with the result as-is.
        if (expression instanceof FieldRef || expression instanceof LiteralExpression)
        {
            return expression;
        }
        else if (expression instanceof FunctionCall)
        {
            FunctionCall functionCall = (FunctionCall)expression;
            // Arguments are substituted one by one in their original order.
            SelectList<Expression> args = new SelectList<Expression>();

            for (Expression arg : functionCall.getArguments())
            {
                args.add(substituteExpression(arg, aliasMap));
            }

            // The aliased subtype is checked first because it is also a FunctionCall, and the
            // plain constructor would drop its attributes.
            if (functionCall instanceof AliasedFunctionCall)
            {
                return new AliasedFunctionCall(functionCall.getName(), functionCall.getAlias(), args,
                    functionCall.isAliased(), functionCall.getModifiers(), ((AliasedFunctionCall)functionCall).getAttributes());
            }

            return new FunctionCall(functionCall.getName(), functionCall.getAlias(), args,
                functionCall.isAliased(), functionCall.getModifiers());
        }
        else if (expression instanceof BinaryExpression)
        {
            BinaryExpression bexpr = (BinaryExpression)expression;
            Expression left = substituteExpression(bexpr.getLeft(), aliasMap);
            Expression right = substituteExpression(bexpr.getRight(), aliasMap);
            return new BinaryExpression(left, bexpr.getOperator(), right);
        }
        else if (expression instanceof ComparisonExpression)
        {
            ComparisonExpression cexpr = (ComparisonExpression)expression;
            Expression left = substituteExpression(cexpr.getLeftOperand(), aliasMap);
            Expression right = substituteExpression(cexpr.getRightOperand(), aliasMap);
            return new ComparisonExpression(left, cexpr.getComparison(), right);
        }
        else if (expression instanceof NotExpression)
        {
            NotExpression nexpr = (NotExpression)expression;
            Expression inner = substituteExpression(nexpr.getOperand(), aliasMap);
            return new NotExpression(inner);
        }
        else if (expression instanceof ExpressionArray)
        {
            ExpressionArray array = (ExpressionArray)expression;
            // The new array keeps the original length and element order.
            Expression[] elements = new Expression[array.getElements().length];
            int index = 0;

            for (Expression element : array.getElements())
            {
                Expression substituted = substituteExpression(element, aliasMap);
                elements[index++] = substituted;
            }

            return new ExpressionArray(elements);
        }

        // Any other node kind is returned unchanged, and its children are not searched for mapped
        // items.
        return expression;
    }

    /**
     * Returns the first candidate in list order that is accepted, or null if none is accepted or
     * candidates is empty. When a candidate's alias equals the target's name ignoring case and
     * they are not both function calls, it is returned with no structural check. Otherwise it must
     * pass expressionsEqual. Example: a target ColumnRef named PRICE and a candidate aliased price
     * give an immediate match.
     */
    private static SelectItem findEquivalentItem(SelectItem targetItem, SelectList<SelectItem> candidates)
    {
        for (SelectItem candidate : candidates)
        {
            if (!SqlStrings.equalsIgnoreCase(candidate.getAlias(), targetItem.getName())
                || candidate instanceof FunctionCall && targetItem instanceof FunctionCall)
            {
                if (expressionsEqual(candidate, targetItem))
                {
                    return candidate;
                }
            }
            else
            {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Compares two trees structurally: names are compared ignoring case, operators and comparisons
     * with ==, and children recursively in order. Any pair of different node kinds yields false.
     * Aliases of function calls are not compared, so COUNT(a) AS x equals count(A) AS y.
     */
    private static boolean expressionsEqual(Expression left, Expression right)
    {
        // ColumnRef is tested before the FieldRef branch, so two column references are compared by
        // name alone.
        if (left instanceof ColumnRef && right instanceof ColumnRef)
        {
            return SqlStrings.equalsIgnoreCase(((ColumnRef)left).getName(), ((ColumnRef)right).getName());
        }
        else if (left instanceof FunctionCall && right instanceof FunctionCall)
        {
            FunctionCall leftCall = (FunctionCall)left;
            FunctionCall rightCall = (FunctionCall)right;

            if (!SqlStrings.equalsIgnoreCase(leftCall.getName(), rightCall.getName()))
            {
                return false;
            }

            SelectList<Expression> leftArgs = leftCall.getArguments();
            SelectList<Expression> rightArgs = rightCall.getArguments();

            if (leftArgs.size() != rightArgs.size())
            {
                return false;
            }

            for (int index = 0; index < leftArgs.size(); ++index)
            {
                if (!expressionsEqual(leftArgs.get(index), rightArgs.get(index)))
                {
                    return false;
                }
            }

            return true;
        }
        else if (left instanceof SubqueryExpression && right instanceof SubqueryExpression)
        {
            return expressionsEqual(((SubqueryExpression)left).getSubquery(), ((SubqueryExpression)right).getSubquery());
        }
        else if (!(left instanceof FieldRef) || !(right instanceof FieldRef))
        {
            if (left instanceof BinaryExpression && right instanceof BinaryExpression)
            {
                return ((BinaryExpression)left).getOperator() == ((BinaryExpression)right).getOperator()
                    && expressionsEqual(((BinaryExpression)left).getLeft(), ((BinaryExpression)right).getLeft())
                    && expressionsEqual(((BinaryExpression)left).getRight(), ((BinaryExpression)right).getRight());
            }
            else if (left instanceof ComparisonExpression && right instanceof ComparisonExpression)
            {
                return ((ComparisonExpression)left).getComparison() == ((ComparisonExpression)right).getComparison()
                    && expressionsEqual(((ComparisonExpression)left).getLeftOperand(), ((ComparisonExpression)right).getLeftOperand())
                    && expressionsEqual(((ComparisonExpression)left).getRightOperand(), ((ComparisonExpression)right).getRightOperand());
            }
            else if (left instanceof NotExpression && right instanceof NotExpression)
            {
                NotExpression leftNot = (NotExpression)left;
                NotExpression rightNot = (NotExpression)right;
                return expressionsEqual(leftNot.getOperand(), rightNot.getOperand());
            }
            else if (!(left instanceof ExpressionArray) || !(right instanceof ExpressionArray))
            {
                return false;
            }
            else
            {
                ExpressionArray leftArray = (ExpressionArray)left;
                ExpressionArray rightArray = (ExpressionArray)right;

                if (leftArray.getElements().length != rightArray.getElements().length)
                {
                    return false;
                }

                for (int index = 0; index < leftArray.getElements().length; ++index)
                {
                    if (!expressionsEqual(leftArray.getElements()[index], rightArray.getElements()[index]))
                    {
                        return false;
                    }
                }

                return true;
            }
        }
        else
        {
            FieldRef leftField = (FieldRef)left;
            FieldRef rightField = (FieldRef)right;

            // Two direct fields must agree on type, field name (ignoring case) and path.
            if (leftField.isDirect() && rightField.isDirect())
            {
                if (leftField.getType() != rightField.getType())
                {
                    return false;
                }

                if (!SqlStrings.equalsIgnoreCase(leftField.getFieldName(), rightField.getFieldName()))
                {
                    return false;
                }

                return Objects.equals(leftField.getPath(), rightField.getPath());
            }
            else
            {
                // If either side is not direct, equality rests only on ordinal and owner, so two
                // fields with different names but the same ordinal and owner are equal.
                FieldInfo leftInfo = leftField.getFieldInfo();
                FieldInfo rightInfo = rightField.getFieldInfo();
                return leftInfo.getOrdinal() == rightInfo.getOrdinal()
                    && Objects.equals(leftInfo.getOwner(), rightInfo.getOwner());
            }
        }
    }

    /**
     * Copies item under a newly generated alias and marks it aliased. Argument lists are cloned so
     * the copy does not share its list with the original. Items of other kinds are cloned with
     * their alias unchanged.
     */
    private static SelectItem withFreshAlias(SelectItem item)
    {
        // Uses the same generateAlias argument as the replacement names in resolveSelectItem.
        String freshAlias = generateAlias("HPC0123456789");

        if (item instanceof AliasedFunctionCall)
        {
            return new AliasedFunctionCall(
                item.getName(),
                freshAlias,
                (SelectList<Expression>)((FunctionCall)item).getArguments().clone(),
                true,
                ((AliasedFunctionCall)item).getModifiers(),
                ((AliasedFunctionCall)item).getAttributes());
        }
        else if (item instanceof FunctionCall)
        {
            return new FunctionCall(
                item.getName(),
                freshAlias,
                (SelectList<Expression>)((FunctionCall)item).getArguments().clone(),
                true,
                ((FunctionCall)item).getModifiers());
        }
        else if (item instanceof ColumnRef)
        {
            // The copy keeps the table, name and data type and changes only the alias.
            return new ColumnRef(
                item.getTable(),
                item.getName(),
                freshAlias,
                item.getDataType(),
                true);
        }

        return (SelectItem)item.clone();
    }

    /**
     * Returns false to make the caller stop, or true once the item is handled. When rewriteOnly is
     * true the item is only recorded, in allItems and, for aggregates, in silentItems. Otherwise
     * an output column is also appended to outputColumns. Function calls are checked against the
     * context's metadata first.
     */
    static boolean resolveSelectItem(
        Session session,
        QueryContext context,
        SelectItem item,
        boolean rewriteOnly,
        Hashtable<String, String> deniedFunctions,
        TableRef tableRef,
        SelectList<SelectItem> outputColumns,
        SelectList<SelectItem> allItems,
        boolean hasWildcard,
        SelectList<SelectItem> silentItems) throws Exception
    {
        boolean allowed = true;
        SelectItem outputItem = null;

        if (item instanceof FunctionCall)
        {
            FunctionCall functionCall = (FunctionCall)item;
            ColumnMetadata metadata = findFunctionMetadata(functionCall, context);

            // A function with no metadata cannot be resolved.
            if (metadata == null)
            {
                return false;
            }

            allowed = metadata.isSupported();

            if (metadata.isAggregate())
            {
                // In rewrite-only mode every aggregate is recorded as silent.
                boolean addToSilent = rewriteOnly;

                // With a denied-function table the aggregate must be supported and its upper-cased
                // name must be a key. The call is then replaced by the mapped function over a
                // column named by the call's alias. Example: with COUNT mapped to SUM, COUNT(*) AS
                // c becomes SUM(c) AS c, whose inner reference gets a generated alias. The
                // original call goes to silentItems.
                if (deniedFunctions != null)
                {
                    if (!allowed)
                    {
                        return false;
                    }

                    String metadataKey = metadata.getFunctionName().toUpperCase();

                    if (!deniedFunctions.containsKey(metadataKey))
                    {
                        return false;
                    }

                    String replacementFunction = deniedFunctions.get(metadataKey);
                    String replacementName = generateAlias("HPC0123456789");
                    ColumnRef replacementArg = new ColumnRef(tableRef, functionCall.getAlias(), replacementName, null, false);
                    SelectList<Expression> args = new SelectList<Expression>();
                    args.add(replacementArg);
                    outputItem = new FunctionCall(replacementFunction, functionCall.getAlias(), args);
                    addToSilent = true;
                    // Cleared so that the replacement reaches outputColumns below.
                    rewriteOnly = false;
                }

                if (addToSilent && silentItems != null)
                {
                    silentItems.add(functionCall);
                }
            }
            else if (!allowed)
            {
                // An unsupported non-aggregate with no arguments cannot be moved into a sub-query.
                if (functionCall.getArguments().size() == 0)
                {
                    return false;
                }

                // The function cannot be evaluated directly, so it is resolved through a sub-query
                SubQueryBuilder builder = new SubQueryBuilder(null);
                // The sub-query reads the same table under the same alias and selects the columns
                // gathered so far plus this item.
                String alias = tableRef.getAlias();
                TableRef subQueryTableRef = TableRef
                    .builder(tableRef.getName())
                    .withCatalog(tableRef.getCatalog())
                    .withSchema(tableRef.getSchema())
                    .withAlias(alias)
                    .build();

                builder.setFrom(subQueryTableRef);

                SelectList<SelectItem> selectList = new SelectList<SelectItem>();
                selectList.addAll(outputColumns);
                selectList.add(item);
                builder.setColumns(selectList);

                QueryContext subQueryContext = new QueryContext(
                    builder,
                    context.getConnection(),
                    context.getMetadata(),
                    context.getOptions());

                // Marks the item so that the nested resolveSelectList, which compares this
                // attribute's entries by identity, resolves it for output instead of as
                // rewrite-only.
                subQueryContext.setAttribute(item, SelectContext.SelectListItem);

                SearchExecutor subQueryExecutor = new SearchExecutor(subQueryContext, alias);
                SearchResult result = (SearchResult)subQueryExecutor.run(session);

                if (result == null)
                {
                    return false;
                }

                // Only the first non-wildcard column of the sub-query result is appended.
                for (SelectItem resultItem : result.getColumns())
                {
                    if (!(resultItem instanceof WildcardItem))
                    {
                        outputColumns.add(resultItem);
                        break;
                    }
                }

                if (allItems != null)
                {
                    allItems.addAll(result.getReferencedItems());
                }
                // Referenced items always go to silentItems; allItems is optional.
                silentItems.addAll(result.getReferencedItems());
                return true;
            }
        }

        // An unsupported aggregate reaches this point only when deniedFunctions is null, and it is
        // then kept out of allItems.
        if (allowed && allItems != null)
        {
            allItems.add(item);
        }

        if (!rewriteOnly)
        {
            if (outputItem == null)
            {
                // An alias of "*" yields a wildcard for the table. If the select list already has
                // a wildcard, nothing is added, because the wildcard covers the column. Otherwise
                // a column reference by alias is added.
                if (SqlStrings.equalsIgnoreCase(item.getAlias(), "*"))
                {
                    outputItem = new WildcardItem(tableRef);
                }
                else if (hasWildcard)
                {
                    outputItem = null;
                }
                else
                {
                    outputItem = new ColumnRef(tableRef, item.getAlias());
                }
            }

            if (outputItem != null)
            {
                outputColumns.add(outputItem);
            }
        }

        return true;
    }

    /**
     * Resolves each item in order and stops at the first failure; whatever earlier items appended
     * to the shared lists stays there. Items whose identity appears in the context's
     * SelectListItem attribute are resolved for output. All others are rewrite-only and are also
     * recorded in allSelectItems.
     */
    protected static boolean resolveSelectList(
        Session session,
        QueryContext context,
        SelectList<SelectItem> subQuerySelectList,
        TableRef tableRef,
        SelectList<SelectItem> outputColumns,
        SelectList<SelectItem> allSelectItems,
        Hashtable<String, String> deniedFunctions,
        SelectList<SelectItem> silentItems) throws Exception
    {
        List<?> wildcardItems = context.getAttribute(SelectContext.SelectListItem);
        boolean hasWildcard = false;

        // The wildcard flag is computed once from item names before any item is resolved.
        for (SelectItem item : subQuerySelectList)
        {
            if (SqlStrings.equalsIgnoreCase(item.getName(), "*"))
            {
                hasWildcard = true;
                break;
            }
        }

        for (SelectItem item : subQuerySelectList)
        {
            boolean rewriteOnly = true;

            if (wildcardItems != null)
            {
                for (Object wildcardItem : wildcardItems)
                {
                    // Identity comparison, so an equal but distinct item stays rewrite-only.
                    if (wildcardItem == item)
                    {
                        rewriteOnly = false;
                        break;
                    }
                }
            }

            // allSelectItems is passed only for rewrite-only items, so output items are not added
            // to it here.
            if (!resolveSelectItem(session,
                context,
                item,
                rewriteOnly,
                deniedFunctions,
                tableRef,
                outputColumns,
                rewriteOnly ? allSelectItems : null,
                hasWildcard,
                silentItems))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Gives each item of tableSelectList an alias and returns the map of item to reference. A
     * later duplicate reuses the alias of its earlier copy, and a matched item takes its match's
     * alias. An unmatched item is resolved as a rewrite-only fresh copy, which appends to the
     * shared lists. Items left with a null alias are left out of the map, so substituteExpression
     * keeps them unchanged.
     */
    protected static Hashtable<SelectItem, SelectItem> buildAliasMap(
        Session session,
        QueryContext context,
        SelectList<SelectItem> tableSelectList,
        TableRef tableRef,
        SelectList<SelectItem> outputColumns,
        SelectList<SelectItem> allSelectItems,
        Hashtable<String, String> deniedFunctions,
        SelectList<SelectItem> silentItems) throws Exception
    {
        // The wildcard flag comes from allSelectItems, not from tableSelectList.
        boolean hasWildcard = false;

        for (SelectItem item : allSelectItems)
        {
            if (SqlStrings.equalsIgnoreCase(item.getName(), "*"))
            {
                hasWildcard = true;
                break;
            }
        }

        // Each later duplicate points at the 1-based index of its first occurrence
        int[] duplicateIndex = new int[tableSelectList.size()];

        // Pairwise scan. For [a, b, A] the array becomes [0, 0, 1], so the third item reuses the
        // first item's alias. Pointers always go backwards and aliases are filled in index order,
        // so each referenced entry is set before it is read; for [a, a, a] the third entry points
        // at the second, which copied the first.
        for (int leftIndex = 0; leftIndex < tableSelectList.size(); ++leftIndex)
        {
            for (int rightIndex = leftIndex + 1; rightIndex < tableSelectList.size(); ++rightIndex)
            {
                if (expressionsEqual(tableSelectList.get(leftIndex), tableSelectList.get(rightIndex)))
                {
                    duplicateIndex[rightIndex] = leftIndex + 1;
                }
            }
        }

        String[] resolvedAliases = new String[tableSelectList.size()];

        for (int index = 0; index < tableSelectList.size(); ++index)
        {
            SelectItem item = tableSelectList.get(index);

            if (duplicateIndex[index] > 0)
            {
                resolvedAliases[index] = resolvedAliases[duplicateIndex[index] - 1];
                continue;
            }

            SelectItem equivalentItem = findEquivalentItem(item, allSelectItems);
            String alias;

            if (equivalentItem == null)
            {
                // Under a wildcard a plain column needs no alias of its own, but a function call
                // still needs its own computed column.
                if (hasWildcard && !(item instanceof FunctionCall))
                {
                    alias = null;
                }
                else
                {
                    SelectItem freshItem = withFreshAlias(item);
                    alias = freshItem.getAlias();
                    // The result is ignored, so the fresh alias is mapped even if resolution
                    // fails.
                    resolveSelectItem(session,
                        context,
                        freshItem,
                        true,
                        deniedFunctions,
                        tableRef,
                        outputColumns,
                        allSelectItems,
                        hasWildcard,
                        silentItems);
                }
            }
            else
            {
                alias = equivalentItem.getAlias();
            }

            resolvedAliases[index] = alias;
        }

        Hashtable<SelectItem, SelectItem> aliasMap = new Hashtable<SelectItem, SelectItem>();

        for (int index = 0; index < tableSelectList.size(); ++index)
        {
            String alias = resolvedAliases[index];

            if (alias != null)
            {
                // The reference has no table, and both its name and its alias are the resolved
                // alias.
                aliasMap.put(tableSelectList.get(index), new ColumnRef(null, alias, alias, null, false));
            }
        }

        return aliasMap;
    }
}
