package IxteDor;

import java.util.Hashtable;

/**
 * The settings of an object-store location by name, and the listener that is told of problems.
 */
public class CloudConfig {
	private final Hashtable<String, String> settings = new Hashtable<String, String>();
	private final ErrorListener listener;

	public CloudConfig(ErrorListener listener) {
		this.listener = listener;
	}

	public ErrorListener getListener() {
		return listener;
	}

	public String getSetting(String name) {
		// Names are lowercased on both set and get, so lookups ignore case; a null name throws
		// NullPointerException.
		return settings.get(name.toLowerCase());
	}

	/** Setting null removes the value. */
	public void setSetting(String name, String value) {
		// Hashtable takes no null value, so a null removes the entry instead.
		if (value == null) settings.remove(name.toLowerCase());
		else settings.put(name.toLowerCase(), value);
	}
}
