package IxteDor;

/**
 *
 * This class will be used to rewrite all table references of a query, and the ColumnRefs pointing to them,
 * with an explicit catalog and/or schema name, or to remove those names.
 *
 */
final class SchemaRewriter extends QueryRewriter {
    /**
     * Selects how names are treated: 1 and 2 remove names, 3, 4 and 5 add them; any other value
     * leaves table references as they are.
     */
    private int mode;
    /**
     * Never assigned here, so qualification adds no catalog name; mode 4 and 5 rebuilt references
     * get a null catalog.
     */
    private String catalogName = null;
    /**
     * Used for unqualified tables in modes 3 and 4 until withSchema replaces it; the qualifier
     * starts with a null schema instead.
     */
    private String schemaName  = "DefaultSchema";
    /**
     * Rewrites ColumnRefs in select lists, WHERE, HAVING and join conditions so they match the
     * rewritten table references.
     */
    private SchemaQualifier qualifier;

    /**
     * Construct this SchemaRewriter explicitly setting the associated operating mode.
     * @param parent
     * @param mode
     */
    public SchemaRewriter(QueryRewriter parent, int mode) {
        super(parent, null);

        this.mode = mode;

        /*
         * Modes 1 and 2 give their own mode to the qualifier; every other mode uses a qualifier in mode 6.
         */
        if ((mode == 1) || (mode == 2)) {
            qualifier = new SchemaQualifier(mode);
        } else {
            // A mode 6 qualifier's accept never matches, so its ColumnRefs stay unchanged: a parsed
            // column names its table by a bare name, which may be an alias or a derived table.
            qualifier = new SchemaQualifier(6);
        }
    }

    /**
     * Set the schema name used when qualifying table references.
     * @param schema
     * @return the schemaRewriter
     */
    public SchemaRewriter withSchema(String schema) {
        this.schemaName = schema;
        // Keeps the qualifier's schema in step with this rewriter; the mode 6 qualifier of modes 3
        // and 4 leaves ColumnRefs as they are.
        qualifier.setSchema(schema);
        return this;
    }

    /**
     * This will rewrite all table references and ColumnRefs inside a query node
     */
    @Override
    public void rewrite(QueryNode node, RewriteListener listener, RewriteContext rewriteContext) throws Exception {

        /*
         * Unions are rewritten one side at a time.
         */
        if (node instanceof UnionNode) {
            // Each side may itself be a union or a select, so the recursion goes down to the leaf
            // selects.
            rewrite( ((UnionNode)node).getLeft(),      listener, rewriteContext);
            rewrite( ((UnionNode)node).getRight(), listener, rewriteContext);
            return;
        }

        /*
         * Nodes other than selects only need their tables rewritten.
         */
        if (!(node instanceof SelectNode) && node.getTable() != null) {
            // Modes 1 and 2 only remove names; the other modes add the configured catalog and
            // schema.
            if ((mode != 1) && (mode != 2)) {
                node.setTable(SchemaQualifier.qualifyNodeWithSchema(mode, node.getTable(), this.catalogName, this.schemaName));
            } else {
                node.setTable(SchemaQualifier.qualifyNode(mode, node.getTable()));
            }

            // The extra tables of a multi-table node go through rewriteNode so their joins and
            // subqueries are handled too.
            if (node instanceof MultiTableNode) {
                SelectList tables = ((MultiTableNode)node).getTables();
                if (tables != null && tables.size() > 0) {
                    SelectList newTables = new SelectList();
                    for (TableRef table : (SelectList<TableRef>)tables) {
                        newTables.add(rewriteNode(table));
                    }
                    ((MultiTableNode)node).setTables(newTables);
                }
            }
            return;
        }

        // Nested nodes are visited first, before this node's own lists are replaced.
        new RewriteVisitor(this, root, listener, rewriteContext).visit(node);

        // With no table there is no FROM list, and the cast below would not apply.
        if (node.getTable() == null) return;

        SubQueryBuilder subquery = (SubQueryBuilder) node;

        SelectList selectList = subquery.getSelectList();
        SelectList newSelectList = new SelectList();

        // Select items are only rewritten when removing names, so that column qualifiers match the
        // shortened table references.
        if ((mode == 1) || (mode == 2)) {
            for (SelectItem item: (SelectList<SelectItem>)selectList) {
                newSelectList.add( (SelectItem) RewriteHelper.rewrite(item, null, qualifier));
            }
            subquery.setSelectList(newSelectList);
        }

        /*
         * all FROMs
         */
        for (int i=0; i<subquery.getFromList().size(); ++i) {
            TableRef tRef  = subquery.getFromList().get(i);
            tRef           = rewriteNode(tRef);
            subquery.getFromList().set(i, tRef);
            // The first FROM entry doubles as the node's main table and must stay the same object
            // as the list entry.
            if (0 == i)
                subquery.setTable(tRef);
        }

        if (subquery.getWhere() != null) {
            Expression resultExpression = RewriteHelper.rewrite(subquery.getWhere(), null, qualifier);
            // The setter only runs when the helper returned a new expression; an unchanged
            // predicate keeps its identity.
            if (resultExpression != subquery.getWhere())
                subquery.setWhere( (Predicate)resultExpression );
        }

        if (subquery.getHaving() != null) {
            Expression resultExpression = RewriteHelper.rewrite(subquery.getHaving(), null, qualifier);
            if (resultExpression != subquery.getHaving())
                subquery.setHaving( (Predicate)resultExpression);
        }

    }

    /**
     * Handle the core qualification logic ...
     * @param tRef
     * @return node, possibly rewritten
     * @throws Exception
     */
    private TableRef rewriteNode(TableRef tRef) throws Exception {

        // Qualifying comes first, so the subquery and join handling below start from the qualified
        // reference.
        if  ( (mode==1) || (mode==2) ) {
            tRef = SchemaQualifier.qualifyNode(mode, tRef);
        } else {
            tRef = SchemaQualifier.qualifyNodeWithSchema(mode, tRef, this.catalogName, this.schemaName);
        }


        /*
         * Deal with subqueries within the FROM clause
         */
        if (tRef.getSubQuery() != null) {
            // The subquery is wrapped in a temporary builder with an empty select list so rewrite
            // can treat it like a select.
            SubQueryBuilder subQuery = new SubQueryBuilder(null);

            subQuery.setTable(tRef.getSubQuery());
            subQuery.setSelectList(new SelectList());


            rewrite(subQuery, null, RewriteContext.of(subQuery));
            // Comparing by identity detects a changed subquery; a new reference is then built that
            // keeps name, alias, join, hints and position.
            if (tRef.getSubQuery() != subQuery.getTable())
                tRef = TableRef.builder(null, null, tRef.getName()).withAlias(tRef.getAlias()).withJoin(tRef.getJoin()).withSubQuery(subQuery.getTable()).withSelect(null).withSample(null).withHints(tRef.getHints()).withPosition(tRef.getPosition()).build();

        }


        /*
         * Deal with JOINs
         */
        TableRef jRef;
        // The walk follows the original join chain through jRef, even after tRef has been
        // replaced.
        for (Join join = tRef.getJoin(); join != null; join = jRef.getJoin()) {

            jRef = join.getTable();
            Predicate oldCondition = join.getCondition();
            // The join condition is rewritten in every mode; a changed condition alone is enough
            // to rebuild the join.
            Predicate newCondition = ( Predicate) RewriteHelper.rewrite(oldCondition, null, qualifier);

            if ((mode == 1) || (mode == 2)) {
                TableRef newJoin = SchemaQualifier.qualifyNode(mode, jRef);
                if ( (newJoin != jRef) || (newCondition != oldCondition) )
                {
                    // replaceJoin returns the new head reference, so tRef must be reassigned; join
                    // then names the entry now in the chain.
                    tRef = RewriteHelper.replaceJoin(tRef, join, join = new Join(join.getJoinType(), newJoin, newCondition, join.getUsing(), join.getOptions()));
                }
            } else {
                TableRef newJoin = SchemaQualifier.qualifyNodeWithSchema(mode, jRef, this.catalogName, this.schemaName);

                if ( (newJoin != jRef) || (newCondition != oldCondition) )
                {
                    tRef = RewriteHelper.replaceJoin(tRef, join, join = new Join(join.getJoinType(), newJoin, newCondition, join.getUsing(), join.getOptions()));
                }
            }

            /*
             * Deal with subqueries within the JOIN clause
             */
            if (jRef.getSubQuery() != null) {
                SubQueryBuilder subQuery = new SubQueryBuilder(null);
                subQuery.setSelectList(new SelectList());


                subQuery.setTable(jRef.getSubQuery());
                rewrite(subQuery, null, RewriteContext.of(subQuery));
                if (jRef.getSubQuery() != subQuery.getTable()) {
                    TableRef joinSub = TableRef.builder(null, null, jRef.getName()).withAlias(jRef.getAlias()).withJoin(jRef.getJoin()).withSubQuery(subQuery.getTable()).withSelect(null).withSample(null).withHints(jRef.getHints()).withPosition(jRef.getPosition()).build();
                    // The join in the chain already holds the rewritten condition.
                    tRef = RewriteHelper.replaceJoin(tRef, join, new Join(join.getJoinType(), joinSub, join.getCondition(), join.getUsing(), join.getOptions()));

                }
            }

        }

        return tRef;
    }


    /**
     * Used to qualify the table references of ColumnRefs
     */
    static class SchemaQualifier implements ExpressionRewriter {
        private String catalogName = null;
        private String schemaName = null;

        private int mode;

        /**
         * Construct this SchemaQualifier explicitly setting the associated operating mode.
         * @param mode
         */
        public SchemaQualifier(int mode) { this.mode = mode; }
        
        /**
         * Set the Schema to be used for qualifying ColumnRefs
         * @param schema
         */
        public void setSchema(String schema) {
            this.schemaName = schema;
        }

        /**
         * will return true if it is a column ref that needs to be treated
         */
        @Override
        public boolean accept(Expression in, Expression out) {
            if (!(in instanceof ColumnRef)) return false;

            ColumnRef c = (ColumnRef) in;

            TableRef tRef = c.getTable() ;

            // Mode 4 accepts references missing either the catalog or the schema; mode 3 only
            // those missing both.
            if ((tRef != null) && ((tRef.getCatalog() == null) || (tRef.getSchema() == null)) && (mode == 4))
                return true;
            if ((tRef != null) && (tRef.getCatalog() == null) && (tRef.getSchema() == null) && (mode == 3))
                return true;
            // Modes 1 and 2 accept every ColumnRef that has a table; other modes and table-less
            // refs are rejected.
            if ((tRef != null) && ((mode == 1) || (mode == 2)))
                return true;

            return false;
        }

        /**
         * will qualify the table reference associated to this ColumnRef
         */
        @Override
        public Expression rewrite(Expression in, Expression out) {
            ColumnRef c = (ColumnRef) in;
            TableRef tRefIn = c.getTable();
            TableRef tRefOut = null;
            Expression res = null;
            if ((mode == 1) || (mode == 2)) {
                tRefOut = SchemaQualifier.qualifyNode(mode, tRefIn);
            } else {
                // catalogName is never set in this class, so mode 4 and 5 qualification here uses
                // a null catalog.
                tRefOut = SchemaQualifier.qualifyNodeWithSchema(mode, tRefIn, this.catalogName, this.schemaName);
            }

            // Identity check: the qualify methods return the same reference when nothing changes,
            // and then the original ColumnRef is kept.
            if (tRefIn != tRefOut) {
                res = new ColumnRef(tRefOut, c.getName(), c.getAlias(), c.getDataType(), c.getPosition());
            } else
            {
                res = c;
            }

            return res;
        }

        /**
         * Removes the catalog and/or schema names of a table reference (modes 1 and 2)
         */
        public static TableRef qualifyNode(int mode, TableRef tRef) {
            // Nothing to remove: the reference is returned as is, which lets callers detect
            // "unchanged" by identity.
            if ((tRef.getCatalog() == null) && (tRef.getSchema() == null))
                return tRef;

            if (tRef.getCatalog() != null)
            {
                if (mode == 1)
                {
                    String tableName = tRef.getName();

                    // Mode 1 drops both catalog and schema, for example cat.sch.t becomes t.
                    return TableRef.builder(null, null, tableName).withAlias(tRef.getAlias()).withJoin(tRef.getJoin()).withSubQuery(null).withSelect(null).withSample(null).withHints(tRef.getHints()).withPosition(tRef.getPosition()).build();
                }
                if (mode == 2)
                {
                    String tableName = tRef.getName();

                    // Mode 2 keeps only the catalog and passes it as the schema argument, for
                    // example cat.sch.t becomes the two-part cat.t.
                    return TableRef.builder(null, tRef.getCatalog(), tableName).withAlias(tRef.getAlias()).withJoin(tRef.getJoin()).withSubQuery(null).withSelect(null).withSample(null).withHints(tRef.getHints()).withPosition(tRef.getPosition()).build();
                }
            }
            else if ((tRef.getSchema() != null) && (mode == 1))
            {
                String tableName = tRef.getName();

                // In mode 1 a reference with only a schema loses it, for example sch.t becomes t;
                // in mode 2 it stays as is.
                return TableRef.builder(null, null, tableName).withAlias(tRef.getAlias()).withJoin(tRef.getJoin()).withSubQuery(null).withSelect(null).withSample(null).withHints(tRef.getHints()).withPosition(tRef.getPosition()).build();
            }

            // A rebuilt reference drops its subquery, select and sample; callers add the subquery
            // back where it mattered.
            return tRef;
        }

        /**
         * Use to qualify table names with given catalog and/or schema names (modes 3, 4 and 5)
         */

        public static TableRef qualifyNodeWithSchema(int mode, TableRef tRef, String catalogName, String schemaName) {
            // A fully qualified reference never matches either branch below and is returned
            // unchanged.
            if ((tRef.getCatalog() == null) && (tRef.getSchema() != null))
            {
                /*
                 * Only the schema is set
                 */
                if (mode == 4)
                {
                    // Modes 4 and 5 do the same here: they keep the existing schema and add the
                    // given catalog, for example sch.t becomes cat.sch.t.
                    String newSchemaName = tRef.getSchema() ;

                    String tableName = tRef.getName();

                    return TableRef.builder(catalogName, newSchemaName, tableName).withAlias(tRef.getAlias()).withJoin(tRef.getJoin()).withSubQuery(null).withSelect(null).withSample(null).withHints(tRef.getHints()).withPosition(tRef.getPosition()).build();
                } else if (mode == 5) {
                    String tableName = tRef.getName();

                    return TableRef.builder(catalogName, tRef.getSchema(), tableName).withAlias(tRef.getAlias()).withJoin(tRef.getJoin()).withSubQuery(null).withSelect(null).withSample(null).withHints(tRef.getHints()).withPosition(tRef.getPosition()).build();
                }
            }

            /*
             * Neither catalog nor schema is set
             */
            if(    (tRef.getCatalog() == null)
                && (tRef.getSchema() == null)
                && (tRef.isPhysical())) {
                // Only physical tables get names added, so unqualified references such as derived
                // tables stay untouched.
                if (mode == 4)
                {
                    String tableName = tRef.getName();

                    return TableRef.builder(catalogName, schemaName, tableName).withAlias(tRef.getAlias()).withJoin(tRef.getJoin()).withSubQuery(null).withSelect(null).withSample(null).withHints(tRef.getHints()).withPosition(tRef.getPosition()).build();
                }
                else if (mode == 3) {
                    /*
                     * Leave the catalog empty, and set the schema.
                     */
                    String tableName = tRef.getName();

                    // Mode 3 adds only the schema, for example t becomes DefaultSchema.t unless
                    // withSchema changed it; mode 5 adds nothing to unqualified names.
                    return TableRef.builder(null, schemaName, tableName).withAlias(tRef.getAlias()).withJoin(tRef.getJoin()).withSubQuery(null).withSelect(null).withSample(null).withHints(tRef.getHints()).withPosition(tRef.getPosition()).build();
                }
            }
            return tRef;
        }
    } /* class SchemaQualifier */
    
} /* class SchemaRewriter */
