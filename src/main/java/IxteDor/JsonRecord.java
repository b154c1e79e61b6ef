package IxteDor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
			for (String k : o.keySet()) flatten(prefix.isEmpty() ? k : prefix + "." + k, o.get(k));
		} else if (json instanceof JSONArray) {
			JSONArray a = (JSONArray) json;
			for (int i = 0; i < a.length(); i++) flatten(prefix.isEmpty() ? "" + i : prefix + "." + i, a.get(i));
			if (!prefix.isEmpty()) values.put(prefix, a.toString());
		} else if (json != null && json != JSONObject.NULL && !prefix.isEmpty()) {
			values.put(prefix, json.toString());
		}
	}

	public String get(String key) {
		return values.get(key);
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	public HashMap getValues() {
		return values;
	}

	public void setValues(HashMap values) {
		this.values = values;
	}

	public Iterable<String> getKeys() {
		return new ArrayList<String>(values.keySet());
	}

	/** The keys that match a pattern in which "*" stands for any text. */
	public Iterable<String> findKeys(String pattern) {
		String regex = "\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E";
		List<String> keys = new ArrayList<String>();
		for (String k : values.keySet()) {
			if (k.matches(regex)) keys.add(k);
		}
		return keys;
	}
}
