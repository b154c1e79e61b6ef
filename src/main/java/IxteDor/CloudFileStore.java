/*
 * Reads and writes text objects in a cloud bucket through a CloudClient, backed by one cache
 * shared across the process. The constructor parses the location into a bucket and an object path.
 * The client is configured lazily on the first read or write, from config settings, environment
 * credentials and the detected instance region. readFile returns cached non-empty content before
 * touching the network. writeFile first downloads the current object and uploads only when
 * checkVersion accepts it. The class is also the client's listener: it logs errors, warnings and
 * messages to the config's error listener and hands downloaded data to the security policy.
 */
package IxteDor;

import java.util.Hashtable;

class CloudFileStore implements FileStore, ClientListener {
	/**
	 * Static, so every store instance shares it. Entries are keyed by the store's full location
	 * string, because getOriginal ignores its path argument.
	 */
	private final static Hashtable<String, CachedValue> cache = new Hashtable<String, CachedValue>();

	protected CloudClient client;
	protected CloudConfig config;
	/**
	 * The constructor always replaces this default with the policy built from the config.
	 */
	protected SecurityPolicy securityPolicy = SecurityPolicies.DEFAULT;
	private final CloudPath location;
	private ErrorListener listener;
	private String logFile;
	/**
	 * Set only after configureClient returns. If configuration throws, this stays false and the
	 * next read or write tries again.
	 */
	protected boolean initialized = false;

	protected CloudFileStore(CloudConfig pConfig, String pLocation, String[] pSchemes) {
		config = pConfig;
		// parse returns null when pLocation contains none of pSchemes, and configureClient and the
		// read and write paths dereference location.
		location = CloudPath.parse(pLocation, pSchemes);
		securityPolicy = SecurityPolicyFactory.create(pConfig);
	}

	private void configureClient() throws Exception {
		// Every setting below is applied only when it is non-empty, so an unset key leaves the
		// client's own default in place.
		listener = config.getListener();
		client = new CloudClient(this);
		client.setBucket(location.bucket);
		client.setSecure(true);
		client.applyOption("DetectThreadInterrupt=true");
		String nval = config.getSetting("FirewallServer");
		if ((nval != null) && (nval.length() > 0)) {
			client.setFirewallServer(nval);
		}
		nval = config.getSetting("FirewallType");
		// The value "NONE" is treated the same as an unset firewall type.
		if ((nval != null) && (nval.length() > 0) && !nval.equals("NONE")) {
			client.setFirewallType(nval);
		}
		nval = config.getSetting("FirewallUser");
		if ((nval != null) && (nval.length() > 0)) {
			client.setFirewallUser(nval);
		}
		nval = config.getSetting("FirewallPassword");
		if ((nval != null) && (nval.length() > 0)) {
			client.setFirewallPassword(nval);
		}
		nval = config.getSetting("FirewallPort");
		if ((nval != null) && (nval.length() > 0)) {
			try {
				// A value that fails to parse is logged at level 0 and skipped; configuration goes
				// on with the remaining settings.
				client.setFirewallPort(Strings.parseInt(nval, 0));
			} catch (QueryException pe) {
				if(listener != null) listener.log(0, LogCategory.DEFAULT, pe);
			}
		}
		nval = config.getSetting("ProxyAutoDetect");
		if ((nval != null) && (nval.length() > 0)) {
			try {
				client.setProxyAutoDetect(Strings.parseBoolean(nval, false));
			} catch (QueryException pe) {
				if(listener != null) listener.log(0, LogCategory.DEFAULT, pe);
			}
		}
		nval = config.getSetting("ProxyAuthScheme");
		if ((nval != null) && (nval.length() > 0)) {
			client.setProxyAuthScheme(nval);
		}
		nval = config.getSetting("ProxySSLType");
		if ((nval != null) && (nval.length() > 0)) {
			// "AUTO" is rewritten to "AUTOMATIC" before it reaches the client.
			if(nval.equals("AUTO")) nval = "AUTOMATIC";
			client.setProxySslType(nval);
		}
		nval = config.getSetting("ProxyServer");
		if ((nval != null) && (nval.length() > 0)) {
			client.setProxyServer(nval);
		}
		nval = config.getSetting("ProxyUser");
		if ((nval != null) && (nval.length() > 0)) {
			client.setProxyUser(nval);
		}
		nval = config.getSetting("ProxyPassword");
		if ((nval != null) && (nval.length() > 0)) {
			client.setProxyPassword(nval);
		}
		nval = config.getSetting("ProxyPort");
		if ((nval != null) && (nval.length() > 0)) {
			try {
				client.setProxyPort(Strings.parseInt(nval, 0));
			} catch (QueryException pe) {
				if(listener != null) listener.log(0, LogCategory.DEFAULT, pe);
			}
		}
		nval = config.getSetting("Timeout");
		if ((nval != null) && (nval.length() > 0)) {
			try {
				// The setting is in seconds and the client takes milliseconds, so "30" becomes
				// 30000.
				client.setTimeout(1000 * Strings.parseInt(nval, 0));
			} catch (QueryException pe) {
				if(listener != null) listener.log(0, LogCategory.DEFAULT, pe);
			}
		}
		// The log file setting is only stored here; it is not passed to the client.
		logFile = config.getSetting("Logfile");

		// Credentials are set after the network settings and before the region lookup.
		configureCredentials();

		String defaultLocation = null;
		try {
			// Any failure of the first lookup is retried once with IMDSVersion=1. If the retry
			// throws a CloudException, defaultLocation stays null; any other exception from the
			// retry propagates.
			defaultLocation = client.fetchInstanceRegion();
		} catch (Exception e) {
			DebugLog.error(e);
			client.applyOption("IMDSVersion=1");
			try {
				defaultLocation = client.fetchInstanceRegion();
			} catch (CloudException pce) {
				DebugLog.warn(pce);
			}
		}

		nval = config.getSetting("AWSRegion");
		// An explicit AWSRegion wins over the detected region. With neither, setRegion receives
		// null.
		if ((nval == null) || (nval.length() == 0)) {
			client.setRegion(defaultLocation);
		} else {
			client.setRegion(nval);
		}

		client.applyOption("SSLIncludeCertChain=true");
		nval = client.applyOption("UseManagedSecurityAPI");
		// applyOption returns the option's current value here. Unless it parses as true, the
		// client is switched to auth mode 1.
		boolean isManaged = Strings.parseBoolean(nval, false);
		if (!isManaged)
			client.setAuthMode(1);
	}

	/**
	 * Inside a Lambda runtime (AWS_EXECUTION_ENV starting with "AWS_Lambda", case-insensitive),
	 * keys and session token come from the standard environment variables and role credentials are
	 * turned off. Anywhere else, EC2 role credentials are turned on and no keys are set.
	 */
	protected void configureCredentials() throws Exception {
		client.setClientType("AMAZON_S3");
		String execEnv = RequestFactory.lookupEnv("AWS_EXECUTION_ENV", null, listener);
		if (!Strings.isNullOrEmpty(execEnv) && Strings.startsWith(execEnv, "AWS_Lambda", true)) {
			client.applyOption("UseEC2RoleCreds=false");
			String accessKey = RequestFactory.lookupEnv("AWS_ACCESS_KEY_ID", null, listener);
			String secKey = RequestFactory.lookupEnv("AWS_SECRET_ACCESS_KEY", null, listener);
			String sessToken = RequestFactory.lookupEnv("AWS_SESSION_TOKEN", null, listener);
			client.setAccessKey(accessKey);
			client.setSecretKey(secKey);
			client.applyOption("SessionToken=" + sessToken);
		} else {
			client.applyOption("UseEC2RoleCreds=true");
		}
	}

	public boolean exists(String path) throws Exception {
		// Reports every path as present without contacting the store.
		return true;
	}

	public String readFile(String path) throws Exception {
		String key = location.getOriginal(path);
		CachedValue existing = cache.get(key);
		// Only a non-empty cached value counts as a hit; a cached empty object is downloaded again
		// on every read.
		if ((existing != null) && existing.hasContent()) {
			return existing.content;
		}
		if (!initialized) {
			configureClient();
			initialized = true;
		}
		try {
			// localFileName derives the object key from the parsed location, not from path.
			client.setKey(location.localFileName(path));
			existing = CachedValue.of(client.download());
		} catch (CloudException ce) {
			DebugLog.error(ce);
			// Error code 600 yields an empty value, which is returned as "" and cached; any other
			// error code is rethrown.
			if (ce.getErrorCode() == 600) {
				existing = CachedValue.empty;
			} else {
				throw ce;
			}
		} finally {
			// Runs even when the exception is rethrown; a first read that failed has nothing to
			// cache, and the store's error goes on to the caller.
			if (existing != null)
				cache.put(key, existing);
		}

		// After the catch, existing is never null on this path, so at least an empty string is
		// returned.
		return existing.content;
	}

	// Refuses the write when the remote object has content that is not the cached one.
	private boolean checkVersion(Hashtable<String, CachedValue> localCache, String path, CachedValue value,
			CachedValue remote) {
		boolean conflict = false;
		CachedValue local = CachedValue.empty;
		if (localCache.containsKey(path)) {
			local = localCache.get(path);
		}
		// Remote empty: the write is allowed. Remote non-empty and nothing cached: refused. Both
		// non-empty: allowed only when the MD5 hex digests are equal. For example, a cached "a"
		// against a remote "b" is refused.
		if (remote.hasContent() && !local.hasContent()) {
			conflict = true;
		} else if (remote.hasContent() && local.hasContent()) {
			if (!remote.digest.equals(local.digest)) {
				conflict = true;
			}
		}
		if (conflict)
			return false;

		return true;
	}

	public void writeFile(String path, String content) throws Exception {
		// Configured here as well, so a write can be the first call made on the store.
		if (!initialized) {
			configureClient();
			initialized = true;
		}
		String key = location.getOriginal(path);
		String localName = location.localFileName(path);
		CachedValue existing = null;
		try {
			client.setKey(localName);
			// The current remote content is fetched before each write so it can be compared with
			// the cache.
			existing = CachedValue.of(client.download());
		} catch (CloudException ce) {
			DebugLog.error(ce);
			if (ce.getErrorCode() == 600) {
				existing = CachedValue.empty;
			} else {
				throw ce;
			}
		}

		// Empty content maps to CachedValue.empty.
		CachedValue value = CachedValue.of(Strings.getBytes(content, "utf-8"));

		// A refused write returns normally with nothing uploaded. The remote value is cached
		// instead, so a retry against an unchanged remote object passes the check.
		if (checkVersion(cache, key, value, existing)) {
			client.setBody(Strings.getBytes(content, "utf-8"));
			try {
				// A failed upload is logged and goes on to the caller; the cache keeps what it had.
				client.upload(localName);
			} catch (CloudException ue) {
				DebugLog.warn(ue);
				throw ue;
			}
			// The cache is updated only after the upload succeeds.
			cache.put(key, value);
		} else {
			cache.put(key, existing);
		}
	}

	public void setIntOption(String option, int value) throws Exception {
	}

	public void deleteFile(String path) throws Exception {
	}

	public static boolean isCloudPath(String path) {
		return CloudPath.isS3Path(path) || CloudPath.isGcsPath(path);
	}

	// ClientListener implementation

	@Override
	public void onStatus(int code) {
	}

	@Override
	public void onError(int code, String errorMessage) {
		// Errors are logged at level 0; warnings and messages below use level 5.
		if(listener != null) listener.log(0, LogCategory.DEFAULT, errorMessage);
	}

	@Override
	public void onProgress(int operation, int progressPercent, boolean[] pOutResult) {
	}

	@Override
	public void onInfo(String name, String value) {
	}

	@Override
	public void onWarning(int code, String errorMessage, String context) {
		if(listener != null) listener.log(5, LogCategory.DEFAULT, errorMessage);
	}

	@Override
	public void onEvent(int code, String fromAddress, String fromName, long uid, String message, String folder,
			String options) {
	}

	@Override
	public void onTransfer(int code, long totalSizeKnown, long totalSize, int timeSoFar) {
	}

	@Override
	public void onData(byte[] pData, String contents, String contentsFileName, String objectKey, boolean[] pOutAbort) {
		// With the policy disabled, the abort flag is set first and the data is then saved through
		// FileDownloader with that flag. With it enabled, the policy decides what happens to the
		// data and the abort flag.
		if (!securityPolicy.isEnabled()) {
			pOutAbort[0] = true;
			FileDownloader.save(listener, "*", objectKey, pData, pOutAbort[0]);
		} else {
			securityPolicy.handle(listener, pData, client, pOutAbort);
		}
	}

	@Override
	public void onMessage(String message) {
		if(listener  != null) listener.log(5, LogCategory.DEFAULT, message);
	}

	@Override
	public void onCode(int pCode) {
	}

	@Override
	public void onBlock(int pErrorCode, long pOffset, int pSizeBlock, byte[] pOutAbort) {
	}

	public static FileStore open(CloudConfig pConfig, String pLocation) throws Exception {
		if (CloudPath.isGcsPath(pLocation))
			return new GcsFileStore(pConfig, pLocation);
		else
			return new CloudFileStore(pConfig, pLocation, CloudPath.s3Prefixes);
	}

	/**
	 * The location split into bucket and object path, with the original string kept as the cache
	 * key.
	 */
	static class CloudPath {
		public final static String[] s3Prefixes = new String[] { "s3://" };
		public final static String[] gcsPrefixes = new String[] { "gs://" };

		private final String original;
		public final String bucket;
		private final String objectPath;

		private CloudPath(String path, String bucket, String objectPath) {
			this.original = path;
			this.bucket = bucket;
			this.objectPath = objectPath;
		}

		public static CloudPath parse(String path, String[] schemes) {
			int idx = -1;
			String lowerPath = Strings.toLowerCase(path);
			for (int i = 0; i < schemes.length; i++) {
				int found = lowerPath.indexOf(Strings.toLowerCase(schemes[i]));
				if (found != -1) {
					idx = found + schemes[i].length();
					break;
				}
			}

			if (idx == -1)
				return null;

			String remainder = path.substring(idx);
			// bare bucket
			int slash = remainder.indexOf('/');
			if (slash == -1) {
				return new CloudPath(path, remainder, "");
			} else {
				return new CloudPath(path, remainder.substring(0, slash), remainder.substring(slash + 1));
			}
		}

		public static boolean isS3Path(String path) {
			if (path == null)
				return false;

			return hasAnyPrefix(path, s3Prefixes);
		}

		public static boolean isGcsPath(String path) {
			if (path == null)
				return false;

			return hasAnyPrefix(path, gcsPrefixes);
		}

		private static boolean hasAnyPrefix(String path, String[] prefixes) {
			boolean matches = false;
			for (int i = 0; i < prefixes.length; i++) {
				String lowerPath = Strings.toLowerCase(path);
				String prefix = Strings.toLowerCase(prefixes[i]);
				// The path must be longer than the prefix, so a bare scheme does not count as a
				// match.
				if (lowerPath.startsWith(prefix) && lowerPath.length() > prefix.length()) {
					matches = true;
					break;
				}
			}

			return matches;
		}

		/**
		 * Ignores its argument. It splits objectPath at the last slash and joins the parts again,
		 * so "dir/a.txt" stays the same while "/a.txt" loses its leading slash. An empty object
		 * path maps to the fixed name "OAuthSettings.txt".
		 */
		public String localFileName(String pFullPath) {
			String dir = "";
			String file = "";
			if ((objectPath == null) || (objectPath.length() == 0)) {
				return "OAuthSettings.txt";
			} else {
				int pos = objectPath.lastIndexOf('/');
				if (pos == -1) {
					file = objectPath;
				} else {
					dir = objectPath.substring(0, pos);
					file = objectPath.substring(pos + 1);
				}
			}

			if (dir.length() > 0)
				return dir + "/" + file;
			else
				return file;
		}

		public String getOriginal(String path) {
			return original;
		}
	}

	/**
	 * Immutable pair of UTF-8 text and its MD5 hex digest. The empty value has content "" and a
	 * null digest, so its digest must never be compared.
	 */
	static class CachedValue {
		public final String digest;
		public final String content;
		public static CachedValue empty = new CachedValue(new byte[0]);

		private CachedValue(byte[] data) {
			if (data.length == 0) {
				this.content = "";
				this.digest = null;
			} else {
				try {
					this.content = Strings.fromBytes(data, "utf-8");
					this.digest = Strings.toHex(RequestFactory.digest("MD5", data));
				} catch (EncodingException ee) {
					// Decoding or digest failures are rethrown as wrapped runtime errors.
					throw Errors.wrap(ee);
				}
			}
		}

		public static CachedValue of(byte[] data) {
			// Null and zero-length data share the single empty instance.
			if (data == null || data.length == 0) {
				return empty;
			}

			return new CachedValue(data);
		}

		public boolean hasContent() {
			return (content != null && content.length() > 0);
		}
	}
}
