package IxteDor;

/**
 * The object-store client: gets and puts the objects of one bucket.
 */
class CloudClient {
	private final ClientListener listener;
	private String bucket;
	private String key;
	private byte[] body;

	CloudClient(ClientListener listener) {
		this.listener = listener;
	}

	void setBucket(String bucket) {
		this.bucket = bucket;
	}

	void setSecure(boolean secure) {
		throw new UnsupportedOperationException("The object-store client is not available yet.");
	}

	String applyOption(String option) {
		throw new UnsupportedOperationException("The object-store client is not available yet.");
	}

	void setFirewallServer(String value) { throw new UnsupportedOperationException(); }
	void setFirewallType(String value) { throw new UnsupportedOperationException(); }
	void setFirewallUser(String value) { throw new UnsupportedOperationException(); }
	void setFirewallPassword(String value) { throw new UnsupportedOperationException(); }
	void setFirewallPort(int value) { throw new UnsupportedOperationException(); }
	void setProxyAutoDetect(boolean value) { throw new UnsupportedOperationException(); }
	void setProxyAuthScheme(String value) { throw new UnsupportedOperationException(); }
	void setProxySslType(String value) { throw new UnsupportedOperationException(); }
	void setProxyServer(String value) { throw new UnsupportedOperationException(); }
	void setProxyUser(String value) { throw new UnsupportedOperationException(); }
	void setProxyPassword(String value) { throw new UnsupportedOperationException(); }
	void setProxyPort(int value) { throw new UnsupportedOperationException(); }
	void setTimeout(int millis) { throw new UnsupportedOperationException(); }
	void setRegion(String region) { throw new UnsupportedOperationException(); }
	void setAuthMode(int mode) { throw new UnsupportedOperationException(); }
	void setClientType(String type) { throw new UnsupportedOperationException(); }
	void setAccessKey(String key) { throw new UnsupportedOperationException(); }
	void setSecretKey(String key) { throw new UnsupportedOperationException(); }

	String fetchInstanceRegion() throws CloudException {
		throw new UnsupportedOperationException("The object-store client is not available yet.");
	}

	void setKey(String key) {
		this.key = key;
	}

	void setBody(byte[] body) {
		this.body = body;
	}

	byte[] download() throws CloudException {
		throw new UnsupportedOperationException("The object-store client is not available yet.");
	}

	void upload(String key) throws CloudException {
		throw new UnsupportedOperationException("The object-store client is not available yet.");
	}
}
