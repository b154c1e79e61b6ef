/*
 * Runs a modify query that either sends one request per key or, for the RequestParticipants table,
 * builds participant rows and reports an outcome for each row. execute sets participantsMode from
 * the table name, and prepare, process, addParticipant and recordResults branch on it. In that
 * mode, errors from the base execution are caught, and the participants list becomes the output
 * rows with an update count.
 */
package IxteDor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RequestParticipantsQuery extends ModifyQuery{
  private String currentKey;
  private boolean participantsMode = false;
  ArrayList<DataRow> participants = new ArrayList();

  @Override
  public void execute() throws DriverException {
    StatementValidator.validateOperation(tableName, OperationType.valueOf(query.operation.name()), false);

    if (hasCustomFields && (!Utils.toBoolean(connectionProperties
      .getProperty("IncludeCustomFields"), false))) {
      throw ErrorFactory.create(393220, ErrorCategory.SQL, "You must set the connection property IncludeCustomFields to true to perform this operation.");
    }
    participantsMode = Utils.equalsIgnoreCase(tableName, "RequestParticipants");
    Exception execEx = null;
    try {
      super.execute();
    } catch (Exception ex) {
      execEx = ex;
      // Outside participants mode the exception propagates; inside it, the finally block still
      // writes the output.
      if (!participantsMode)
        throw ex;
    }
    finally
    {
      if (participantsMode) {
        // Counts rows whose Success is not the string false, so rows lacking it count too. With
        // Success values true, false, true the count is 2. Any caught exception overrides this
        // with -1.
        int result = (int) participants.stream().filter(row -> !"false".equals(row.get("Success"))).count();
        if (execEx != null) result = -1;
        ResultHelper.setUpdateCount(output, result);
        ResultHelper.setRows(output, participants);
      }
    }
  }

  @Override
  public void prepare()
    throws DriverException
  {
    initialize();
    query.build();
    requestUrl = (baseUrl + query.getPath());

    currentKey = ((RequestQuery)query).getKey();

    request.setRepeatXPath(tableSchema.getAttribute("other:repeatElementXPathSingle"));

    request.setParseResponse(true);

    // Replaces the single-element XPath set above with the repeat-element one.
    if (participantsMode) {
      request.setRepeatXPath(tableSchema.getAttribute("other:RepeatElementXPath"));

      request.setBody(buildBody(buildParticipants()));
    }
    else {
      request.setBody(buildBody(query.getParameters(), "application/json"));
    }
  }

  @Override
  public void process(ColumnSource columns)
    throws DriverException
  {
    initialize();

    ((RequestQuery)query).setBatch((batchParameters != null));

    ColumnBinding colSource = new ColumnBinding(columns, columnInfo, parameters, connectionProperties);

    Hashtable values = new Hashtable();

    collectKeys(values, colSource.columns);

    if ((values.size() == 0) && (!participantsMode)) {
      throw ErrorFactory.create(393218, ErrorCategory.SQL, new String[] { "exception.required_columns", "Key" }, "Key must be specified.");
    }

    insertContext = createInsertContext();

    groupRows(columns, colSource, values);

    request.setRepeatXPath(tableSchema.getAttribute("other:RepeatElementXPath"));

    Enumeration keys = Utils.keysOf(rowsByKey);

    while (keys.hasMoreElements()) {
      // currentKey is updated before each request so addIssueRow and addRequestRow stamp rows with
      // the key being sent.
      currentKey = (String)keys.nextElement();

      ArrayList rows = (ArrayList)rowsByKey.get(currentKey);

      ((RequestQuery)query).setKey(currentKey);
      query.build();
      request.setUrl(baseUrl + query.getPath());

      request.setParseResponse(parseResponse);

      request.setBody(buildBody(rows));

      // Failures are caught per key so the remaining keys are still sent, and recordResults
      // records the outcome in the finally block.
      Exception execEx = null;
      try {
        sendRequest(connection, tableSchema, this, request);
      }
      catch (Exception ex) {
        execEx = ex;
      }
      finally
      {
        recordResults(rows, execEx);
      }

    }

    // Clearing the connection makes finish skip its completion call.
    connection = null;
  }

  /**
   * Builds one row from all query parameters, keyed by parameter name, and makes that list the
   * participants list, replacing any earlier rows.
   */
  private ArrayList<DataRow> buildParticipants()
    throws DriverException
  {
    ArrayList rows = new ArrayList();

    DataRow row = output.newRow();

    Enumeration e = query.getParameters().keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();

      RequestParameter parameter = (RequestParameter)query.getParameters().get(key);

      row.set(parameter.getName(), parameter.getValue());
    }

    rows.add(row);

    participants = rows;
    return rows;
  }

  @Override
  protected void finish()
  {
    if (connection != null) {
      connection.complete(new CompletionHandler());
    }
  }

  @Override
  public void addParticipant(DataRow row)
    throws DriverException
  {
    // Skipped in participants mode, where rows reach participants through recordResults.
    if (participantsMode) {
      return;
    }

    super.addParticipant(row);
  }

  public void recordResults(ArrayList<DataRow> rows, Exception execEx)
    throws DriverException
  {
    if (!participantsMode) {
      return;
    }
    // Any status other than 200, or a caught exception, counts as failure. The error text and code
    // are filled only when an exception was caught; otherwise they stay empty.
    int resultCode = connection.response.getStatusCode();

    String success = "true";
    String errorMessage = "";
    String errCode = "";

    if (resultCode != 200 || execEx != null) {
      success = "false";
      if (execEx != null) {
        errorMessage = Utils.getErrorMessage(execEx);
        errCode = "" + resultCode;
      }

    }

    // Every row in the batch gets the same status, gets RequestId from currentKey through
    // addRequestRow, and is added to participants, which execute later counts.
    for (DataRow row : rows) {
      row.set("Success", success);
      row.set("ErrorMessage", errorMessage);
      row.set("ErrorDescription", errorMessage);
      row.set("ErrorStatusCode", errCode);
      addRequestRow(row);
      participants.add(row);
    }
  }

  @Override
  public void addIssueRow(DataRow row)
    throws DriverException
  {
    row.set("Success", "true");

    String issueId = row.get("IssueId");

    // The current key wins and IssueId is the fallback; with neither, RequestId is left unset.
    if (!Utils.isNullOrEmpty(currentKey))
      row.set("RequestId", currentKey);
    else if (!Utils.isNullOrEmpty(issueId)) {
      row.set("RequestId", issueId);
    }

    String issueKey = row.get("IssueKey");

    if (!Utils.isNullOrEmpty(issueKey))
      row.set("RequestKey", issueKey);
    issueRows.add(row);
  }

  @Override
  public void addRequestRow(DataRow row)
    throws DriverException
  {
    row.set("RequestId", currentKey);
    requestRows.add(row);
  }
}
