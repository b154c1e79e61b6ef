package IxteDor;

/**
 * A settings file kept in a Google storage bucket (gs:// locations).
 */
class GcsFileStore extends CloudFileStore {
	GcsFileStore(CloudConfig config, String location) {
		super(config, location, CloudPath.gcsPrefixes);
	}

	/** Google storage is reached with its HMAC keys, the settings GCSAccessKey and GCSSecretKey. */
	@Override
	protected void configureCredentials() throws Exception {
		client.setClientType("GOOGLE_STORAGE");
		// EC2 role credentials are turned off so that the HMAC keys set below are the ones used.
		client.applyOption("UseEC2RoleCreds=false");
		client.setAccessKey(config.getSetting("GCSAccessKey"));
		client.setSecretKey(config.getSetting("GCSSecretKey"));
	}
}
