/*
 * Splits a setting at its first '=' into a trimmed name and value; without '=' the value stays
 * null, which marks a read. For example " Timeout = 30 " gives name Timeout and value 30.
 */
package IxteDor;

/**
 * A setting as a component takes it: "Name=value" sets it, "Name" alone gets it.
 */
class ConfigSetting {
	private final String name;
	private final String value;

	ConfigSetting(String setting) {
		int eq = setting.indexOf('=');
		name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		value = eq < 0 ? null : setting.substring(eq + 1).trim();
	}

	public String getName() {
		return name;
	}

	public boolean isNamed(String n) {
		return name.equalsIgnoreCase(n);
	}

	public boolean isGet() {
		return value == null;
	}

	public String getValue() {
		return value;
	}

	public int getInt() {
		try {
			// A null or non-numeric value becomes a ComponentException that names the setting.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ComponentException(0, "The setting " + name + " takes a number, not " + value + ".");
		}
	}

	public boolean getBoolean() {
		return Util.toBoolean(value, false);
	}
}
