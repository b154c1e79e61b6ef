package IxteDor;

/**
 * A settings file kept in a Google storage bucket (gs:// locations).
 */
class GcsFileStore extends CloudFileStore {
	GcsFileStore(CloudConfig config, String location) {
		super(config, location, CloudPath.gcsPrefixes);
	}
}
