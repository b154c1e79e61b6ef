package IxteDor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a JSON body from values at paths such as "/json/additionalComment/body" or
 * "/json/accountIds[2]": steps are separated by "/", "[n]" is the array element n (from 0), and
 * the leading "/json" is the body itself.
 */
public class XPathWriter {
	public static final int STRING = 0;
	public static final int NUMBER = 1;
	public static final int BOOLEAN = 2;

	private final JSONObject root = new JSONObject();

	public void add(String path, String value) {
		add(path, value, STRING);
	}

	public void add(String path, String value, int jsonType) {
		// Strips a leading "json" with its optional slashes; e.g. "/json/a/b" gives steps a and b.
		String[] steps = path.replaceFirst("^/?json/?", "").split("/");
		Object node = root;
		for (int i = 0; i < steps.length; i++) {
			// Only the last step gets the value; earlier steps are created as objects or array
			// elements.
			node = step(node, steps[i], i == steps.length - 1 ? typed(value, jsonType) : null);
		}
	}

	private static Object typed(String value, int jsonType) {
		// A null value is stored as JSON null, not left out.
		if (value == null) return JSONObject.NULL;
		// Text that is not a number throws NumberFormatException.
		if (jsonType == NUMBER) return new java.math.BigDecimal(value.trim());
		// Anything but "true" in any case gives false.
		if (jsonType == BOOLEAN) return Boolean.valueOf(value.trim());
		return value;
	}

	/** Goes one step down from node, making it when missing; a leaf step stores the value. */
	private static Object step(Object node, String step, Object leaf) {
		String name = step;
		int index = -1;
		int b = step.indexOf('[');
		if (b >= 0) {
			name = step.substring(0, b);
			// Only the first "[n]" of a step counts; e.g. "ids[2]" gives name ids and index 2.
			index = Integer.parseInt(step.substring(b + 1, step.indexOf(']')));
		}
		// Each step before the last must have reached an object; going below a leaf value throws
		// ClassCastException.
		JSONObject parent = (JSONObject) node;
		if (index < 0) {
			// A leaf replaces whatever the key held before.
			if (leaf != null) parent.put(name, leaf);
			else if (!parent.has(name)) parent.put(name, new JSONObject());
			return parent.get(name);
		}
		if (!parent.has(name)) parent.put(name, new JSONArray());
		JSONArray array = parent.getJSONArray(name);
		// Putting past the end pads the gap with nulls; e.g. index 2 in an empty array gives two
		// nulls, then the value.
		if (leaf != null) array.put(index, leaf);
		else if (array.length() <= index || array.isNull(index)) array.put(index, new JSONObject());
		return array.get(index);
	}

	@Override
	public String toString() {
		return root.toString();
	}
}
