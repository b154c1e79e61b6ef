/*
 * Builds table schemas by parsing each table's bundled XML script and caches them by table name.
 * Each column's declared type is mapped to a java.sql.Types code, which toJsonType then narrows to
 * an XPathWriter type. The remaining methods are thin static wrappers over property stores,
 * environment variables and MessageDigest.
 */
package IxteDor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Table schemas from the bundled scripts, type mapping, the stores readers share, environment
 * lookup and digests.
 */
public class RequestFactory {
	/** Tables with no script of their own use their internal script. */
	private static final String[][] INTERNAL_NAMES = { { "Requests", "RequestsInternal" }, { "MyRequests", "MyRequestsInternal" },
			{ "Customers", "CustomersCloud" }, { "KnowledgeBaseArticles", "KnowledgeBaseArticlesCloudInternal" } };

	/**
	 * Keyed by the upper-cased table name and never cleared here, so a parsed schema is reused by
	 * every later caller.
	 */
	private static final Hashtable<String, TableSchema> schemas = new Hashtable<String, TableSchema>();

	static ServiceDeskResources resources() {
		try {
			return ServiceDeskResources.getDefault();
		} catch (ResourceException e) {
			// The checked ResourceException is rethrown as the unchecked throwable Errors.wrap
			// returns, so callers need no throws clause.
			throw Errors.wrap(e);
		}
	}

	/** The table script of a table name, or null. */
	static String findScript(String table) {
		for (String[] pair : INTERNAL_NAMES) {
			// Matching ignores case, so "requests" becomes "RequestsInternal" and the resource
			// looked up is "RequestsInternal.RSD"; unlisted names are used as given.
			if (pair[0].equalsIgnoreCase(table)) table = pair[1];
		}
		return resources().getResource(table + ".RSD");
	}

	/** The schema of a table from its script, read once and shared. */
	public static TableSchema getSchema(OperationContext context, String table, boolean required) throws OperationException {
		// Upper-casing lets "requests" and "Requests" share one cache entry.
		String key = table.toUpperCase();
		TableSchema schema = schemas.get(key);
		if (schema != null) return schema;
		String script = findScript(table);
		// A missing script is not cached, so every later call looks the script up again.
		if (script == null) {
			if (required) throw new OperationException(0, "The table " + table + " does not exist.");
			return null;
		}
		schema = parse(table, script);
		schemas.put(key, schema);
		return schema;
	}

	private static TableSchema parse(String table, String script) throws OperationException {
		TableSchema schema = new TableSchema(table);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
			// "*" yields every element at any depth in document order, so nested attr, input and
			// info tags are all visited.
			NodeList all = doc.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				String tag = e.getTagName();
				if (tag.equals("attr") || tag.equals("input")) {
					Attributes attributes = new Attributes(sqlType(e.getAttribute("xs:type")));
					NamedNodeMap map = e.getAttributes();
					// Every XML attribute of the element, including name and xs:type, is copied
					// into the column's attributes.
					for (int j = 0; j < map.getLength(); j++) attributes.put(map.item(j).getNodeName(), map.item(j).getNodeValue());
					// Marks columns declared as input elements so they can be told apart from attr
					// columns.
					if (tag.equals("input")) attributes.put("other:isinput", "true");
					schema.addColumn(new ColumnInfo(e.getAttribute("name"), attributes));
				} else if (tag.equals("api:set")) {
					schema.setAttribute(e.getAttribute("attr"), e.getAttribute("value"));
				} else if (tag.equals("rsb:info")) {
					NamedNodeMap map = e.getAttributes();
					// Each attribute of rsb:info becomes a table-level attribute under its own
					// name.
					for (int j = 0; j < map.getLength(); j++) schema.setAttribute(map.item(j).getNodeName(), map.item(j).getNodeValue());
				} else if (tag.equals("rsb:script") && e.hasAttribute("method")) {
					// Records each declared method as a flag, e.g. method="GET" sets "method:GET"
					// to "true".
					schema.setAttribute("method:" + e.getAttribute("method"), "true");
				}
			}
		} catch (Exception e) {
			// Any parser or DOM failure is wrapped with its cause, so callers only see
			// OperationException.
			throw new OperationException(e, 0, "The script of the table " + table + " cannot be read.");
		}
		return schema;
	}

	private static int sqlType(String xsType) {
		// Lower-casing lets "Int32" match "int32"; any unlisted type, such as "string", falls back
		// to VARCHAR.
		switch (xsType.toLowerCase()) {
		case "boolean":
		case "bool":
			return Types.BOOLEAN;
		case "int":
		case "int32":
		case "integer":
			return Types.INTEGER;
		case "long":
		case "int64":
			return Types.BIGINT;
		case "double":
		case "decimal":
			return Types.DOUBLE;
		case "datetime":
			return Types.TIMESTAMP;
		case "date":
			return Types.DATE;
		default:
			return Types.VARCHAR;
		}
	}

	/** The XPathWriter type of a column's SQL type. */
	public static int toJsonType(int sqlType, TypeMapping mapping) {
		// DATE and TIMESTAMP, like VARCHAR, fall to STRING.
		switch (sqlType) {
		case Types.BOOLEAN:
			return XPathWriter.BOOLEAN;
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.DOUBLE:
			return XPathWriter.NUMBER;
		default:
			return XPathWriter.STRING;
		}
	}

	public static PropertyStore getStore(DataNode node) {
		return node.getStore();
	}

	public static Object getProperty(PropertyStore store, String name) {
		return store.get(name);
	}

	public static void setProperty(PropertyStore store, String name, String value) {
		store.set(name, value);
	}

	/** Puts each column's value, found under its internal name, under the column's name. */
	public static void applyInternalNames(HashMap values, Schema schema, String attribute) {
		for (ColumnInfo c : schema.getColumns()) {
			String internal = c.getAttribute(attribute);
			// Copies rather than moves: with attribute "x", a column "Key" whose "x" is "k" gets
			// values["Key"] = values["k"], and "k" stays.
			if (internal != null && values.containsKey(internal)) values.put(c.getName(), values.get(internal));
		}
	}

	/** The options of the table of a project: its schema's settings. */
	public static Schema create(Object source, Object parent, Object owner, String profile, boolean required, boolean refresh)
			throws FilterException {
		try {
			// The schema is looked up by the Project's table name with no context; an
			// OperationException is rethrown as a FilterException with the same code and message.
			return getSchema(null, ((Project) source).getTableName(), required);
		} catch (OperationException e) {
			throw new FilterException(e.getErrorCode(), e.getMessage());
		}
	}

	public static String lookupEnv(String name, String dflt, ErrorListener listener) {
		String value = System.getenv(name);
		// The default is returned only when the variable is unset.
		return value != null ? value : dflt;
	}

	public static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw Errors.wrap(e);
		}
	}
}
