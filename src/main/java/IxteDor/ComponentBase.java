package IxteDor;

/**
 * A component with settings by name: config("Name=value") sets one, config("Name") gets it.
 * Names no component knows are refused.
 */
public abstract class ComponentBase {
	protected final Object options;
	protected boolean useFipsApi;

	protected ComponentBase(Object options) {
		this.options = options;
	}

	public String config(String setting) {
		return getOrSetProperty(new ConfigSetting(setting));
	}

	protected String getOrSetProperty(ConfigSetting setting) throws ComponentException {
		if (setting.isNamed("UseFIPSCompliantAPI")) {
			// A get returns "true" or "false" as text.
			if (setting.isGet()) return "" + useFipsApi;
			// getBoolean falls back to false when the value gives no boolean.
			useFipsApi = setting.getBoolean();
			// A successful set returns the empty string.
			return "";
		}
		// Any other name, whether get or set, throws.
		throw new ComponentException(0, "Unknown setting: " + setting.getName());
	}

	public abstract void reportError(int code, String message);
}
