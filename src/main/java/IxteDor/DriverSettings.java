package IxteDor;

import java.util.Hashtable;

/**
 * Process-wide driver options, such as a caller's own statement factory.
 */
public class DriverSettings {
	/**
	 * One shared instance for the process; the field is public and can be replaced.
	 */
	public static DriverSettings instance = new DriverSettings();

	/**
	 * Hashtable takes no null, so set(null) removes an option and get falls back to dflt.
	 */
	private final Hashtable<DriverOption, Object> values = new Hashtable<DriverOption, Object>();

	public Object get(DriverOption key, Object dflt) {
		Object value = values.get(key);
		return value != null ? value : dflt;
	}

	/** A null value removes the option. */
	public void set(DriverOption key, Object value) {
		if (value == null) values.remove(key);
		else values.put(key, value);
	}
}
