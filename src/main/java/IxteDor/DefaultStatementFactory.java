/*
 * Turns SQL text into driver statement objects. The text-based createStatement first defers to a
 * user-registered StatementFactory held in DriverSettings. It then doubles backslashes when
 * EscapedSQL is off and handles the text by command type: type 1 is parsed into one or more
 * ParsedSql objects, and type 4 becomes a callable statement. createStatementWith maps one
 * ParsedSql to a concrete statement class, checking its parsed clauses in a fixed order where the
 * first match wins. Both paths attach the connection, the parsed SQL and the command type, and
 * both raise an error when no statement class fits.
 */
package IxteDor;

public class DefaultStatementFactory implements StatementFactory {
  @Override
  public DriverStatement createStatement(DriverConnection connection, int type, String statementText)
      throws Exception {
    DriverStatement stmt = null;
    ParsedSql parsedStmt = null;

    // A user factory takes precedence; if it returns null, default handling continues with the
    // same text.
    StatementFactory userDefinedStatementFactory =
        (StatementFactory) DriverSettings.instance.get(DriverOption.StatementFactory, null);
    if (userDefinedStatementFactory != null) {
      stmt = userDefinedStatementFactory.createStatement(connection, type, statementText);
      if (stmt != null)
        return stmt;
    }

    boolean passthrough = connection.isPassthrough();

    boolean escapedSql =
        connection.getBooleanProperty("EscapedSQL", true);

    // Without escaped SQL every backslash is doubled
    if (!escapedSql && statementText != null) {

      // For example, the text a\b (three characters) becomes a\\b (four characters); every other
      // character is copied unchanged.
      StringBuilder tempText = new StringBuilder();

      for (int i = 0; i < statementText.length(); i++) {
        char ch = statementText.charAt(i);
        if (ch == '\\')
          tempText.append('\\');

        tempText.append(ch);
      }
      statementText = tempText.toString();
    }

    SqlDialect dialect = connection.getDialect();

    // Only types 1 and 4 build a statement; any other type leaves stmt null and raises the error
    // below.
    if (type == 1) {
      ParsedSql[] stmts = null;

      // Keep the text unparsed when SQL parsing is turned off
      if (connection.isRawSqlMode()
          && !connection.getBooleanOption(DriverOption.ParseSql, true)) {
        stmts = new ParsedSql[] {new ParsedSql(statementText, null, SqlKind.UNPARSED)};
      } else {
        stmts = ParsedSql.parseAll(statementText, dialect);
      }

      // If parsing yields zero statements, stmt stays null and the error below is thrown.
      if (stmts.length == 1) {
        parsedStmt = stmts[0];
        stmt = createStatement(connection, stmts[0]);

        // Special-table statements carry their own parsed statement
        if (stmt instanceof SpecialTableStatement)
          parsedStmt = stmt.getParsedSql();
      } else if (stmts.length > 1) {
        // With the multistatements property set in raw SQL mode, the whole text runs as one
        // unparsed statement instead of being split into parts.
        if (connection.isPropertySet("multistatements") && connection.isRawSqlMode()) {
          parsedStmt = new ParsedSql(statementText, null, SqlKind.UNPARSED);
          stmt = createStatement(connection, parsedStmt);
        } else {
          // The MultiStatement records the first part's parse result as its own parsed SQL.
          parsedStmt = stmts[0];

          DriverStatement[] statements = new DriverStatement[stmts.length];
          for (int i = 0; i < statements.length; ++i)
            statements[i] = createStatement(connection, stmts[i]);

          stmt = new MultiStatement(connection, statements);
        }
      }
    } else if (type == 4) {
      // callable statement, optionally wrapped in { }
      stmt = new CallStatement();
      // Example: "{call p(?)}" passes the checks, and the substring between the first '{' and the
      // final character gives "call p(?)" to parse as a call. startsWith is tested on the trimmed
      // text but endsWith is not, so text with spaces after '}' takes the else branch as a
      // stored-procedure kind.
      if (statementText != null && statementText.length() > 2 &&
          statementText.trim().startsWith("{") && statementText.endsWith("}")) {
        String temp = statementText.substring(statementText.indexOf('{') + 1, statementText.length() - 1);
        parsedStmt = ParsedSql.parseCall(temp.trim(), dialect);
      } else {
        parsedStmt = new ParsedSql(statementText, null, SqlKind.SP);
      }

    }

    if (stmt == null)
      throw SqlErrors.create(ErrorCategory.STMT,
          "Invalid statement for the command type specified. " + statementText);

    // A deferred parse error is raised only outside passthrough and raw SQL mode, for non-native,
    // non-stored-procedure statements; otherwise the statement is kept despite the error.
    if (!passthrough
        && !connection.isRawSqlMode() && !(parsedStmt.getStatement() instanceof NativeSqlNode)
        && parsedStmt != null
        && parsedStmt.getParseError() != null
        && parsedStmt.getKind() != SqlKind.SP) {
      throw parsedStmt.getParseError();
    }

    // These assignments replace whatever createStatementWith set, so the statement ends up with
    // the caller's command type, not the 1 set there.
    stmt.setConnection(connection);
    stmt.parsedSql = parsedStmt;
    stmt.commandType = type;

    return stmt;
  }

  @Override
  public DriverStatement createStatement(DriverConnection connection,
      ParsedSql stmt) throws Exception {
    // The ordinary path never forces a FunctionStatement.
    return createStatementWith(connection, stmt, false);
  }

  /** Creates a specific statement for a parsed Statement object. */
  public DriverStatement createStatementWith(DriverConnection connection,
      ParsedSql parsedStmt, boolean forcePassthroughStatement) throws Exception {
    DriverStatement jstmt = null;

    boolean passthrough = connection.isPassthrough();
    boolean allowDataChanges =
        connection.getBooleanProperty("allowupdategrams", false);

    // Statements from a user factory get the same command type and parameter setup as default
    // ones, but skip the class selection below.
    StatementFactory userDefinedStatementFactory =
        (StatementFactory) DriverSettings.instance.get(DriverOption.StatementFactory, null);
    if (userDefinedStatementFactory != null) {
      jstmt = userDefinedStatementFactory.createStatement(connection, parsedStmt);
      if (jstmt != null) {
        jstmt.setCommandType(1);

        boolean strictParams = connection.isStrictParameters();
        // Parameters are initialised when strict parameters are on or flag bit 2 is clear; for
        // example flags 3 on a non-strict connection skip initParameters.
        if (strictParams || (jstmt.getFlags() & 2) == 0)
          jstmt.initParameters();

        return jstmt;
      }
    }

    // Generate appropriate Statement class based on parsed statement
    if (allowDataChanges && parsedStmt.getUpdateGram() != null) {
      jstmt = new UpdateGramStatement();
    } else if (parsedStmt.getCommit() != null &&
        !connection.getBooleanOption(DriverOption.SupportTransaction, false)) {
      jstmt = new CommitStatement();
    } else if (parsedStmt.getRollback() != null &&
        !connection.getBooleanOption(DriverOption.SupportTransaction, false)) {
      jstmt = new RollbackStatement();
    } else if (parsedStmt.getCreateTable() != null) {
      jstmt = new CreateTableStatement();
    } else if (parsedStmt.getDropTable() != null) {
      jstmt = new DropTableStatement();
    } else if (parsedStmt.getAlterTable() != null) {
      jstmt = new AlterTableStatement();
    } else if (parsedStmt.getCreateIndex() != null) {
      jstmt = new CreateIndexStatement();
    } else if (parsedStmt.getDropIndex() != null) {
      jstmt = new DropIndexStatement();
    } else if (parsedStmt.getTruncate() != null) {
      jstmt = new TruncateStatement();
    } else if (isSpecialTableQuery(connection, parsedStmt)) {
      jstmt = new SpecialTableStatement();

      // Special-table statements are re-parsed from their text without a dialect argument whenever
      // the connection has a dialect.
      if (connection.getDialect() != null)
        parsedStmt = ParsedSql.parse(parsedStmt.getText());
    } else if (passthrough) {
      jstmt = new PassthroughStatement();
    } else {
      // Procedures are checked before functions, and forcePassthroughStatement turns any
      // non-procedure statement into a FunctionStatement.
      if (isProcedureCall(parsedStmt)) {
        jstmt = new ProcedureStatement();
      } else if (isFunctionCall(parsedStmt) || forcePassthroughStatement) {
        jstmt = new FunctionStatement();
      } else if (parsedStmt.getCache() != null) {
        jstmt = new CacheStatement();
      } else if (parsedStmt.getReplicate() != null) {
        jstmt = new ReplicateStatement();
      } else if (parsedStmt.getSelect() != null) {
        if (parsedStmt.getSelect().isCompound()) {
          jstmt = new CompoundSelectStatement();
        } else if (isScopeIdentityCall(parsedStmt,
            parsedStmt.getSelect().getTableName())) {
          jstmt = new ScopeIdentityStatement();
        } else if (connection.getBooleanProperty("IncludeDualTable", false) &&
            SystemTables.isDualTable(null, null,
                parsedStmt.getSelect().getTableName())) {
          jstmt = new DualTableStatement();
        } else {
          jstmt = new SelectStatement();
        }
      } else if (parsedStmt.getInsert() != null) {
        jstmt = new InsertStatement();
      } else if (parsedStmt.getUpdate() != null) {
        if (parsedStmt.getUpdate().getSource() != null) {
          jstmt = new UpdateFromStatement();
        } else {
          jstmt = new UpdateStatement();
        }
      } else if (parsedStmt.getDelete() != null) {
        jstmt = new DeleteStatement();
      } else if (parsedStmt.getUpsert() != null) {
        jstmt = new UpsertStatement();
      } else if (parsedStmt.getMerge() != null) {
        jstmt = new MergeStatement();
      } else if (parsedStmt.getShow() != null) {
        jstmt = new ShowStatement();
      } else if (parsedStmt.getDescribe() != null) {
        jstmt = new DescribeStatement();
      } else if (parsedStmt.getSet() != null) {
        jstmt = new SetStatement();
      } else if (parsedStmt.getUse() != null) {
        jstmt = new UseStatement();
      } else if (parsedStmt.getDeclare() != null) {
        jstmt = new DeclareStatement();
      } else if (parsedStmt.getCreateView() != null) {
        if (Util.equalsIgnoreCase(parsedStmt.getCreateView().getViewType(),
            "LOCAL VIEW")) {
          jstmt = new LocalViewStatement();
        } else
          jstmt = new CreateViewStatement();
      } else if (parsedStmt.getDropView() != null) {
        jstmt = new DropViewStatement();
      } else if (connection.getBooleanProperty("autocache", false)) {
        jstmt = new CacheStatement();
      } else if (parsedStmt.isCall()) {
        jstmt = new CallStatement();
      } else if (parsedStmt.getLocalQuery() != null ||
          parsedStmt.getTempTableQuery() != null) {
        jstmt = new LocalViewStatement();
      } else if (parsedStmt.getExplain() != null) {
        jstmt = new ExplainStatement();
      } else {
        // If neither test holds, jstmt stays null and the error below is raised.
        if (connection.isRawSqlMode() ||
            (parsedStmt.getStatement() instanceof NativeSqlNode)) {
          jstmt = new NativeQueryStatement();
        } else if (parsedStmt.getQuery() != null) {
          jstmt = new QueryStatement();
        }
      }
    }

    // A stored parse error is thrown in preference to the generic message because it explains why
    // no class matched.
    if (jstmt == null) {
      if (parsedStmt.parseError != null)
        throw parsedStmt.parseError;

      throw SqlErrors.create(ErrorCategory.STMT,
          "Invalid statement for the command type specified. " + parsedStmt.getText());
    }

    jstmt.setConnection(connection);
    jstmt.setParsedSql(parsedStmt);
    jstmt.setCommandType(1);

    boolean strictParams = connection.isStrictParameters();
    if (strictParams || (jstmt.getFlags() & 2) == 0)
      jstmt.initParameters();

    return jstmt;
  }

  /**
   * True only for a SELECT whose table resolves to a non-empty name that SystemTables reports as
   * special for its catalog and schema.
   */
  private static boolean isSpecialTableQuery(
      DriverConnection connection,
      ParsedSql parsedStmt) {
    if (parsedStmt.getSelect() != null) {
      TableRef table =
          parsedStmt.getSelect().getTable();

      if (table != null) {
         TableRef tableDesc =
             table.resolve();
        String tableName = tableDesc.getName();

        if (!Util.isNullOrEmpty(tableName)) {
          if (SystemTables.isSpecialTable(tableDesc.getCatalog(),
              tableDesc.getSchema(), tableName))
            return true;
        }
      }
    }
    
    return false;
  }

  /**
   * Requires an empty-string table name (null fails), exactly one select column, and that column
   * to be a function expression named SCOPE_IDENTITY in any letter case.
   */
  private static boolean isScopeIdentityCall(ParsedSql parsedStmt,
      String tableName) {
    if (tableName != null && tableName.equals("") &&
        parsedStmt.getSelect() != null &&
        parsedStmt.getSelect().getColumns().size() == 1 &&
        parsedStmt.getSelect().getColumns().get(
            0) instanceof FunctionExpression &&
        Util.equalsIgnoreCase(
            parsedStmt.getSelect().getColumns().get(
                0).getName(),
            "SCOPE_IDENTITY"))
      return true;
    return false;
  }

  /**
   * Uses the statement's table name as the routine name; a missing statement or name yields false
   * without consulting RoutineCatalog.
   */
  private static boolean isProcedureCall(
      ParsedSql parsedStmt) {
    if (parsedStmt.getStatement() == null)
      return false;

    String name = parsedStmt.getStatement().getTableName();
    if (name == null)
      return false;

    return RoutineCatalog.isProcedure(name);
  }

  /**
   * Same lookup as isProcedureCall, but against RoutineCatalog's functions.
   */
  private static boolean isFunctionCall(
      ParsedSql parsedStmt) {
    if (parsedStmt.getStatement() == null)
      return false;

    String name = parsedStmt.getStatement().getTableName();
    if (name == null)
      return false;

    return RoutineCatalog.isFunction(name);
  }
}
