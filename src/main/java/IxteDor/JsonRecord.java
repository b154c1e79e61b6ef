package IxteDor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON record flattened to text values under dotted keys; array elements are numbered from 0,
 * as in "requestFieldValues.0.label". A missing key gives null.
 */
public class JsonRecord {
	private HashMap<String, String> values = new HashMap<String, String>();

	public JsonRecord() {
	}

	public JsonRecord(Object json) {
		flatten("", json);
	}

	/** Adds the values of a JSON value under the key prefix. */
	public void flatten(String prefix, Object json) {
		if (json instanceof JSONObject) {
			JSONObject o = (JSONObject) json;
			// Nested keys are joined with dots, so {"a":{"b":1}} gives "a.b" = "1".
			for (String k : o.keySet()) flatten(prefix.isEmpty() ? k : prefix + "." + k, o.get(k));
		} else if (json instanceof JSONArray) {
			JSONArray a = (JSONArray) json;
			// Elements are numbered from 0, so {"t":["x","y"]} gives "t.0" = "x" and "t.1" = "y".
			for (int i = 0; i < a.length(); i++) flatten(prefix.isEmpty() ? "" + i : prefix + "." + i, a.get(i));
			// The whole array is also kept as JSON text under its own key, except at the top
			// level, where that key would be empty.
			if (!prefix.isEmpty()) values.put(prefix, a.toString());
		} else if (json != null && json != JSONObject.NULL && !prefix.isEmpty()) {
			values.put(prefix, json.toString());
		}
	}

	public static Object parse(String text) {
		String t = text == null ? "" : text.trim();
		// Null or blank text parses as an empty object instead of failing.
		if (t.isEmpty()) return new JSONObject();
		// Text starting with "[" is parsed as an array, and any other text must be an object.
		return t.startsWith("[") ? new JSONArray(t) : new JSONObject(t);
	}

	/** The node at a path such as "/json/values" ("/json" is the document), or null. */
	public static Object find(Object json, String path) {
		Object node = json;
		// A leading "/json" or "json" names the document itself, and empty steps from doubled or
		// trailing slashes are skipped.
		for (String step : path.replaceFirst("^/?json/?", "").split("/")) {
			if (step.isEmpty()) continue;
			// Steps descend only through objects, so an array or scalar on the way, or a missing
			// key, gives null.
			if (!(node instanceof JSONObject) || !((JSONObject) node).has(step)) return null;
			node = ((JSONObject) node).get(step);
		}
		return node;
	}

	/** The records at a path: each element of an array there, or the object itself. */
	public static List<JsonRecord> records(Object json, String path) {
		List<JsonRecord> records = new ArrayList<JsonRecord>();
		// A null path gives no records.
		Object node = path == null ? null : find(json, path);
		if (node instanceof JSONArray) {
			// Each array element becomes its own record, and scalar elements give records with no
			// values.
			for (Object element : (JSONArray) node) records.add(new JsonRecord(element));
		} else if (node instanceof JSONObject) {
			records.add(new JsonRecord(node));
		}
		return records;
	}

	/** Adds the values of the object at a path, leaving out its arrays. */
	public void addRoot(Object json, String path) {
		Object node = path == null ? null : find(json, path);
		if (!(node instanceof JSONObject)) return;
		JSONObject o = (JSONObject) node;
		for (String k : o.keySet()) {
			// Arrays at this level are left out, but arrays nested in objects are still flattened.
			if (!(o.get(k) instanceof JSONArray)) flatten(k, o.get(k));
		}
	}

	/** The value under the key, else under the key written in another case, else null. */
	public String get(String key) {
		// The exact key is tried first; with several case-insensitive matches, the one found first
		// in the hash map wins.
		String v = values.get(key);
		if (v != null) return v;
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
		}
		return null;
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	/**
	 * This is the live map, so changes made through it show in this record.
	 */
	public HashMap getValues() {
		return values;
	}

	public void setValues(HashMap values) {
		this.values = values;
	}

	public Iterable<String> getKeys() {
		// The keys are copied, so the record may change while they are iterated.
		return new ArrayList<String>(values.keySet());
	}

	/** The keys that match a pattern in which "*" stands for any text. */
	public Iterable<String> findKeys(String pattern) {
		// \Q and \E quote the text between stars, so "a.*.b" matches "a.0.b" but not "aX0.b".
		String regex = "\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E";
		List<String> keys = new ArrayList<String>();
		for (String k : values.keySet()) {
			if (k.matches(regex)) keys.add(k);
		}
		return keys;
	}
}
