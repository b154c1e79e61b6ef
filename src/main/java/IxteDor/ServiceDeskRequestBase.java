/*
 * Configures REST table operations against a service desk API and builds their JSON request
 * bodies. configure sets the JSON error paths, runs the base configuration, and chooses basic or
 * OAuth 2.0 credentials and the matching base URL. It then resolves the service desk and project
 * ids, which may take one GET request whose result is cached in the session. loadSchema later
 * pushes those ids, the request language and the paging style into the RequestQuery. The body
 * builders turn column values into XPath entries, expanding #TEMP table values into arrays, and
 * collectRows groups incoming rows by key value in rowsByValue.
 */
package IxteDor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ServiceDeskRequestBase extends RestOperationBase {
  protected boolean cloudInstance;
  protected boolean oauth2;
  protected String rootPath;
  protected String serviceDeskId;
  protected String projectId;
  protected String language;

  protected boolean hasRepeatPath;
  private boolean customersMode;

  protected boolean readOnlyMode;
  protected Hashtable rowsByValue = new Hashtable();// value -> ArrayList of rows
  protected TableSchema schema;

  private static final String[] SPECIAL_OPERATIONS =
      new String[] {"KnowledgeBaseArticles"};

  @Override
  public void configure(Configuration settings) throws OperationException {
    errorMessagePaths = new String[] {"/json/errorMessage", "/json/message",
        "/json/error_description"};

    errorCodePaths =
        new String[] {"/json/errors", "/json/status-code", "/json/error",
            "/json/i18nErrorMessage/i18nKey"
        };

    super.configure(settings);

    String credentials, user;
    boolean basicAuth = false;

    user = properties.get("user");
    credentials = properties.get("password");

    // Basic auth applies only when both user and password are non-empty; "user:password" is then
    // base64-encoded and stored as api_key.
    if (Util.isNullOrEmpty(user) || Util.isNullOrEmpty(credentials)) {
      basicAuth = false;
    } else {
      basicAuth = true;
      credentials = user + ":" + credentials;
      credentials = Util.base64Encode(credentials);
      properties.set("api_key", credentials);
    }

    // OAuth 2.0 is chosen only without basic auth, and its base URL comes from cloudId instead of
    // the url property.
    oauth2 = !basicAuth && Util.equalsIgnoreCase(properties.get("OAuthVersion"), "2.0");
    cloudInstance = Util.toBoolean(properties.get("IsCloudInstance"), false);

    if (oauth2)
      baseUrl = "https://api.atlassian.com/ex/jira/" + properties.get("cloudId") + "/rest/servicedeskapi/";
    else
      baseUrl = properties.get("url") + "/rest/servicedeskapi/";
    // This must follow the baseUrl assignment, because a lookup request builds its URL from
    // baseUrl.
    serviceDeskId = resolveServiceDeskId();

    // These table flags are read later by applyRequestSettings.
    hasRepeatPath =
        Util.equalsIgnoreCase(tableName, "myrequests")
            || Util.equalsIgnoreCase(tableName, "requests");
    customersMode = Util.equalsIgnoreCase(tableName, "customers");
    language = properties.get("requestLanguage");
  }

  /**
   * An explicit serviceDeskId wins over the cached _serviceDeskId; OAuth token operations return
   * that value without any lookup.
   */
  private String resolveServiceDeskId() throws OperationException {
    String givenId = session.get("serviceDeskId");
    String cachedId = session.get("_serviceDeskId");
    String serviceDeskId = Util.coalesce(givenId, cachedId);
    projectId = session.get("_projectId");

    String op = context.getString("operationName");
    if (Util.equalsIgnoreCase(op, "GetOAuthAccessToken") ||
        Util.equalsIgnoreCase(op, "GetOAuthAuthorizationURL") ||
        Util.equalsIgnoreCase(op, "RefreshOAuthAccessToken"))
      return serviceDeskId;


    // no need for service desk id for Organizations
    if (Util.equalsIgnoreCase(tableName,
        "Organizations")
        || Util.equalsIgnoreCase(tableName,
            "KnowledgeBaseArticles"))
      return session.get("serviceDeskId");
    else {
      ParsedSql query =
          (ParsedSql) context.getObject("query");
      boolean requestsOperation = query != null && query.getStatement() != null
          && Util.equalsIgnoreCase(query.getStatement().getTable().getName(), "Requests");
      // A lookup runs when no id is known, or when a Requests query still lacks a project id.
      if (Util.isNullOrEmpty(serviceDeskId)
          || (requestsOperation && Util.isNullOrEmpty(projectId))) {

        RowHandler handler = new RowHandler();

        String urlPath = "";
        DataRow parentRow = context.newRow();

        Util.copyProperties(properties, parentRow, false);

        RequestSettings opSettings = new RequestSettings();

        // Without an id, the first desk from a one-item list is taken from /json/values; with an
        // id, that desk is fetched to learn its projectId.
        if (Util.isNullOrEmpty(serviceDeskId)) {
          urlPath = baseUrl + "servicedesk?limit=1";
          opSettings.setUrl(urlPath);
          opSettings.setResultPath("/json/values");
        } else {
          urlPath = baseUrl + "servicedesk/" + serviceDeskId;
          opSettings.setUrl(urlPath);
          opSettings.setResultPath("/json");
        }

        opSettings.setMethod("get");

        // The request settings reach executeRows through the context object named OpSettings.
        context.setObject("OpSettings", opSettings);

        DataRow[] rows = context.executeRows(handler, parentRow);
        // If no desk is visible to the user, the lookup fails with an error instead of returning
        // an empty id.
        if (rows.length == 0)
          throw OperationErrors.create(0,
              "Unable to find a ServiceDeskId for the user. Please make sure the user has access to at least one service desk to proceed.");

        serviceDeskId = rows[0].get("id");
        projectId = rows[0].get("projectId");
        // Caching under underscored keys lets later operations in the same session skip this
        // request.
        session.set("_serviceDeskId", serviceDeskId);
        session.set("_projectId", projectId);
      }
    }
    return serviceDeskId;
  }

  @Override
  public void initHelpers() throws OperationException {
    blackHole = new RowHandler();
    selectPager = new ServiceDeskPager();
    requestQuery = new RequestQuery();
  }

  @Override
  public void loadSchema() throws OperationException {
    super.loadSchema();

    schema = RequestFactory.getSchema(context,
        tableName, true);

    // The settings are applied only once a RequestQuery exists; applyRequestSettings casts to that
    // type.
    if (requestQuery != null)
      applyRequestSettings();
  }

  protected void applyRequestSettings() throws OperationException {
    requestQuery.setSchema(schema);
    // IsCloudInstance is read again here, and cloud instances use next-page-token paging.
    cloudInstance = Util.toBoolean(properties.get("IsCloudInstance"), false);
    ((RequestQuery) requestQuery).setServiceDeskId(serviceDeskId);
    ((RequestQuery) requestQuery).setProjectKey(projectId);
    ((RequestQuery) requestQuery).setRequestLanguage(this.language);
    ((RequestQuery) requestQuery).setUseNextPageToken(this.cloudInstance);

    // Request and customer tables copy both repeat-element XPath attributes from the schema into
    // the properties.
    if (hasRepeatPath || customersMode) {
      properties.set("other:RepeatElementXPath",
          schema.getAttribute("other:RepeatElementXPath"));
      properties.set("other:repeatElementXPathSingle",
          schema.getAttribute("other:repeatElementXPathSingle"));
    }

    if (Util.equalsIgnoreCase(tableName, "Requests"))
      properties.set("PushRepeatPath", "true");
  }

  @Override
  public String buildUpdateBody(Object valuesObject, String rootName) throws OperationException {
    String[] colNames;
    Hashtable values = (Hashtable) valuesObject;
    XPathWriter xpath = new XPathWriter();

    colNames = sortedKeys(values);

    for (String colName : colNames) {
      ColumnValue cv = (ColumnValue) values.get(colName);
       ColumnInfo col = cv.getColumn();
      if (col == null)
        continue;

      if (col.isReadOnly())
        throw OperationErrors.create(393220, ErrorCategory.SQL,
            "The column '{0}' could not be UPDATED/INSERTED, column is read-only.",
            col.getName());

      if (Util.isNullOrEmpty(col.getAttribute("other:aggregate")) &&
          !Util.toBoolean(col.getAttribute("other:isaggregateforinsert"),
              false)) {
        String path = col.getAttribute("other:fieldName");
        // Example: a value path "/json/a" with fieldName "b" gives "/json/a/b"; an empty fieldName
        // leaves "/json/a".
        xpath.add(
            cv.getPath() + (Util.isNullOrEmpty(path) ? "" : "/" + path),
            cv.getValue(),
            RequestFactory.toJsonType(cv.getColumn().getDataType(),
                TypeMapping.JSON));
      } else {
        appendColumnValue(cv.getPath(), xpath, col.getName(), cv.getValue());
      }
    }
    return xpath.toString();
  }

  // column names in sorted order
  private String[] sortedKeys(Hashtable values) {
    // Every key is cast to String, so a non-string key fails with a ClassCastException.
    String[] colNames = new String[values.size()];
    String col;

    Enumeration keys = values.keys();
    int iCol = 0;
    while (keys.hasMoreElements()) {
      col = (String) keys.nextElement();
      colNames[iCol++] = col;
    }
    colNames = Util.sort(colNames, false);
    return colNames;
  }

  /**
   * Row r writes each non-read-only column at "/json/" + bulkXPath + "[r]", so row 2 with
   * bulkXPath "x" targets "/json/x[2]"; names starting "null:" are skipped.
   */
  public String buildBulkXml(ArrayList<DataRow> rows) throws OperationException {
    XPathWriter xpath = new XPathWriter();

    for (int r = 0; r < rows.size(); r++) {
      DataRow row = rows.get(r);
      String[] names = row.getNames();

      ColumnInfo col;
      String value;

      for (String name : names) {
        if (!Util.startsWith(name, "null:", false)) {
          col = columnSet.getColumn(name);
          if (!col.isReadOnly()) {
            value = row.get(name);
            xpath.add("/json/" + col.getAttribute("other:bulkXPath") + "[" + r + "]", value,
                RequestFactory.toJsonType(col.getDataType(),
                    TypeMapping.JSON));
          }
        }
      }
    }
    return xpath.toString();
  }

  public void appendColumnValue(String path, XPathWriter xpath,
      String colName, String value)
      throws OperationException {

    // The value counts as a temp table only when "#TEMP" (any case) ends it: for "Items#TEMP" the
    // index 5 equals length 10 minus 5.
    boolean useTempTable =
        (value.toUpperCase().indexOf("#TEMP") > -1
            && value.toUpperCase().indexOf("#TEMP") == value.length() - 5);
    DataConnection conn = session.getConnection();
    DataRow[] rows = null;

     ColumnInfo col = columnSet.getColumn(colName);

    if (useTempTable) {
      try {
        rows = TempTables.readRows(conn, value, col.getName(), null, false, true);
      } catch (Exception e) {
        throw Errors.wrap(e);
      }
      if (rows != null) {
        // Temp-table row r writes its values at path[r] plus the column's optional fieldName, each
        // typed from the column's data type.
        for (int r = 0; r < rows.length; r++) {
          String[] names = rows[r].getNames();

          for (String name : names) {
            value = rows[r].get(name);
            int jsonType = RequestFactory.toJsonType(col.getDataType(),
                TypeMapping.JSON);
            String field = col.getAttribute("other:fieldName");
            String xpathValue = path + "[" + r + "]" + (Util.isNullOrEmpty(field) ? "" : "/" + field);
            xpath.add(xpathValue, value, jsonType);
          }
        }
      }
    } else {
      // A plain value becomes element 0 of an array at the given path, without a JSON type.
      xpath.add(path + "[0]", value);
    }

  }

  protected void putPathParameters(Hashtable pathNames,
      ColumnInfo[] criteria) throws OperationException {
     ColumnInfo col;

    // Only the first criteria column flagged isPathParameter is recorded, with an empty value, and
    // the loop then stops.
    for (int cr = 0; cr < criteria.length; cr++) {
      col = criteria[cr];
      if (Util.toBoolean(col.getAttribute("other:isPathParameter"), false)) {
        String field = col.getName();

        pathNames.put(field, "");
        break;
      }
    }
  }

  protected ColumnInfo[] getPathParameterColumns() throws OperationException {
    // Key columns are returned in the column set's order, and an empty array results when no
    // column is a key.
    ColumnInfo[] cols = columnSet.getColumns();
    ArrayList selected = new ArrayList();

    for ( ColumnInfo col : cols) {
      if (col.isKey()) selected.add(col);
    }
    ColumnInfo[] criteria = new ColumnInfo[selected.size()];
    for (int c = 0; c < selected.size(); c++) {
      criteria[c] = ( ColumnInfo) selected.get(c);
    }
    return criteria;
  }

  protected void collectRows(ColumnSource adapter,
      RowDefinition dataDef, Hashtable pathMap) throws OperationException {
    String value;
    // While the adapter reports more data, each pathMap key with a non-empty value appends a fresh
    // copy of the current row to that value's list. A row matching two keys is therefore stored
    // twice.
    while (adapter.hasMore()) {
      String[] keys = Util.keys(pathMap);
      for (String key : keys) {
        int i = adapter.getColumnIndex(key);
        value = adapter.getValueAt(i);
        if (Util.isNullOrEmpty(value)) continue;
        if (!rowsByValue.containsKey(value)) {
          ArrayList rows = new ArrayList();
          rows.add(readRow(adapter, dataDef));
          rowsByValue.put(value, rows);
        } else {
          ArrayList rows =
              (ArrayList) rowsByValue.get(value);
          rows.add(readRow(adapter, dataDef));
        }
      }
    }
  }

  private DataRow readRow(ColumnSource adapter,
      RowDefinition dataDef) throws OperationException {
    String[] names = dataDef.names;
     ColumnInfo[] cols = dataDef.columns;
    DataRow row = context.newRow();
    int i = 0;
    // The loop runs over names.length but reads columns, so dataDef's names and columns arrays
    // must be the same length.
    while (i < names.length) {
      String colName = cols[i].getName();
      int colNo = adapter.getColumnIndex(colName);
      String value = adapter.getValueAt(colNo);
      row.set(colName, value);
      i++;
    }
    return row;
  }

  public static boolean isSpecialOperation(String name) {
    // Matches the name against the SPECIAL_OPERATIONS list, which holds only
    // KnowledgeBaseArticles.
    return Util.contains(SPECIAL_OPERATIONS, name, true);
  }

  public enum FieldType {
    NONE,
    LABEL, SPRINT, PROJECT,
    MULTI_GROUP_PICKER, MULTI_USER_PICKER, SINGLE_USER_PICKER, SINGLE_GROUP_PICKER,
    SELECT, MULTI_SELECT, MULTI_CHECKBOXES, CASCADE, RADIO_BUTTONS,
    DATETIME
  }

  public static FieldType parseFieldType(String customType) {
    // Input is lower-cased first, so "MultiUserPicker" maps to MULTI_USER_PICKER; null or any
    // unlisted type gives NONE.
    if (customType == null) return FieldType.NONE;
    customType = customType.toLowerCase();
    if (customType.equals("labels")) return FieldType.LABEL;
    if (customType.equals("gh-sprint")) return FieldType.SPRINT;
    if (customType.equals("project")) return FieldType.PROJECT;
    if (customType.equals("multigrouppicker")) return FieldType.MULTI_GROUP_PICKER;
    if (customType.equals("multiuserpicker")) return FieldType.MULTI_USER_PICKER;
    if (customType.equals("userpicker")) return FieldType.SINGLE_USER_PICKER;
    if (customType.equals("grouppicker")) return FieldType.SINGLE_GROUP_PICKER;
    if (customType.equals("select")) return FieldType.SELECT;
    if (customType.equals("multiselect")) return FieldType.MULTI_SELECT;
    if (customType.equals("multicheckboxes")) return FieldType.MULTI_CHECKBOXES;
    if (customType.equals("cascadingselect")) return FieldType.CASCADE;
    if (customType.equals("radiobuttons")) return FieldType.RADIO_BUTTONS;
    if (customType.equals("datetime")) return FieldType.DATETIME;
    return FieldType.NONE;
  }
}
