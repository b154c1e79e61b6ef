package IxteDor;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Named attributes, read without regard to case, with the SQL type (java.sql.Types) of what they
 * describe.
 */
public class Attributes {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	private final int type;

	public Attributes(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String get(String name) {
		return values.get(name.toLowerCase(Locale.ROOT));
	}

	/**
	 * Names are lowered with Locale.ROOT on put and get, so "Other:Filterable" and
	 * "other:filterable" are one key. A later put replaces the value.
	 */
	public void put(String name, String value) {
		values.put(name.toLowerCase(Locale.ROOT), value);
	}
}
