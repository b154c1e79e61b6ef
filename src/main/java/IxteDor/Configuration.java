/*
 * Stores settings under lower-cased keys so lookups ignore case, while a second map keeps each
 * name as last spelled for getNames. Both maps keep the order in which names were first set, and
 * setting null drops a name from both.
 */
package IxteDor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Settings by name, read without regard to case; setting null removes a name.
 */
public class Configuration {
	private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public Configuration() {
	}

	public Configuration(Map<String, String> settings) {
		for (Map.Entry<String, String> e : settings.entrySet()) set(e.getKey(), e.getValue());
	}

	public String get(String name) {
		// Locale.ROOT keeps the lowering the same whatever the default locale is.
		return values.get(name.toLowerCase(Locale.ROOT));
	}

	public String getProperty(String name) {
		return get(name);
	}

	public void set(String name, String value) {
		String key = name.toLowerCase(Locale.ROOT);
		if (value == null) {
			values.remove(key);
			names.remove(key);
		} else {
			values.put(key, value);
			// Setting a name again under another spelling keeps its position but records the new
			// spelling, so set("timeout") after set("Timeout") lists timeout.
			names.put(key, name);
		}
	}

	/** The name of the settings profile in use, if any. */
	public String getProfile() {
		return get("Profile");
	}

	/**
	 * A name counts as set only while it holds a value; an empty string still counts.
	 */
	public boolean isSet(String name) {
		return get(name) != null;
	}

	public String[] getNames() {
		return new ArrayList<String>(names.values()).toArray(new String[0]);
	}
}
