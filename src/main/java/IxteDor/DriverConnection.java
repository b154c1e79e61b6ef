package IxteDor;

/**
 * A connection: the driver's settings by name and the switches they give.
 */
public class DriverConnection extends DataConnection {
	private SqlDialect dialect;
	/**
	 * One session per connection, created along with it.
	 */
	private final Session session = new Session(this);

	public DriverConnection(Configuration properties) {
		super(properties);
	}

	public boolean getBooleanProperty(String name, boolean dflt) {
		// Names are read ignoring case, as Configuration keeps them.
		return Util.toBoolean(getProperties().get(name), dflt);
	}

	public boolean isPropertySet(String name) {
		return getProperties().isSet(name);
	}

	public boolean getBooleanOption(DriverOption option, boolean dflt) {
		// The option is looked up under its enum name, e.g. "ParseSql".
		return getBooleanProperty(option.name(), dflt);
	}

	public boolean isPassthrough() {
		return getBooleanProperty("Passthrough", false);
	}

	public boolean isRawSqlMode() {
		return getBooleanProperty("RawSQL", false);
	}

	public boolean isStrictParameters() {
		return getBooleanProperty("StrictParameters", false);
	}

	/** The session that keeps values, such as the service desk found, between statements. */
	public Session getSession() {
		return session;
	}

	public SqlDialect getDialect() {
		return dialect;
	}
}
