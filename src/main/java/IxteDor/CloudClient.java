/*
 * Gets and puts objects of one bucket through a cached S3Client that s3() builds on first use.
 * Setters and options that shape the client (region, auth mode, client type, keys, options) drop
 * the cache so the next call rebuilds it. Proxy, firewall and timeout settings are read by open on
 * every connection, for S3 requests and for fetchInstanceRegion alike. SDK failures pass through
 * failure, which tells the listener before the exception is thrown.
 */
package IxteDor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsSessionCredentials;
import software.amazon.awssdk.auth.credentials.DefaultCredentialsProvider;
import software.amazon.awssdk.auth.credentials.InstanceProfileCredentialsProvider;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.checksums.ResponseChecksumValidation;
import software.amazon.awssdk.core.exception.SdkException;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.http.urlconnection.UrlConnectionHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.S3Exception;

/**
 * The object-store client: gets and puts the objects of one bucket over the S3 protocol, with the
 * AWS SDK doing the requests and their signatures. The endpoints are the SDK's own settings:
 * aws.endpointUrlS3 (or AWS_ENDPOINT_URL_S3) for the store, and aws.ec2MetadataServiceEndpoint
 * (or AWS_EC2_METADATA_SERVICE_ENDPOINT) for the instance metadata service. A GOOGLE_STORAGE
 * client uses Google's S3-compatible endpoint unless the store's endpoint is set.
 */
class CloudClient {
	private final ClientListener listener;
	/**
	 * Keys are stored lower case and trimmed, values trimmed; applyOption reads and writes them.
	 */
	private final Hashtable<String, String> options = new Hashtable<String, String>();
	private String bucket;
	private String key;
	private byte[] body;
	/**
	 * Only picks the scheme of the Google endpoint when no endpoint override is set.
	 */
	private boolean secure;
	private String region;
	/**
	 * Only the exact, case-sensitive value "GOOGLE_STORAGE" changes behaviour in s3().
	 */
	private String clientType = "AMAZON_S3";
	private String accessKey;
	private String secretKey;
	private int authMode;
	private int timeout;
	private String firewallServer, firewallType, firewallUser, firewallPassword;
	private int firewallPort;
	private String proxyServer, proxyUser, proxyPassword, proxyAuthScheme = "BASIC", proxySslType = "AUTOMATIC";
	private int proxyPort;
	private boolean proxyAutoDetect;
	/**
	 * Null means s3() builds a new client on its next call.
	 */
	private S3Client s3;

	CloudClient(ClientListener listener) {
		this.listener = listener;
	}

	void setBucket(String bucket) {
		this.bucket = bucket;
	}

	void setSecure(boolean secure) {
		this.secure = secure;
	}

	/** "Name=value" sets an option and gives ""; "Name" alone gives its value, or null. */
	String applyOption(String option) {
		// Splits at the first '=', so "SessionToken=a=b" stores "a=b" under "sessiontoken". A
		// lookup lowercases the name but does not trim it.
		int eq = option.indexOf('=');
		if (eq < 0) return options.get(option.toLowerCase());
		options.put(option.substring(0, eq).trim().toLowerCase(), option.substring(eq + 1).trim());
		// SessionToken and UseEC2RoleCreds are read only while building the client, so a changed
		// option needs a rebuild.
		s3 = null;
		return "";
	}

	/**
	 * These setters leave the cached client in place: open reads the fields at each connection, so
	 * changes apply to later requests anyway.
	 */
	void setFirewallServer(String value) { firewallServer = value; }
	void setFirewallType(String value) { firewallType = value; }
	void setFirewallUser(String value) { firewallUser = value; }
	void setFirewallPassword(String value) { firewallPassword = value; }
	void setFirewallPort(int value) { firewallPort = value; }
	void setProxyAutoDetect(boolean value) { proxyAutoDetect = value; }
	void setProxyAuthScheme(String value) { proxyAuthScheme = value; }
	void setProxySslType(String value) { proxySslType = value; }
	void setProxyServer(String value) { proxyServer = value; }
	void setProxyUser(String value) { proxyUser = value; }
	void setProxyPassword(String value) { proxyPassword = value; }
	void setProxyPort(int value) { proxyPort = value; }

	/** Connect and read timeout in milliseconds; 0 waits without limit. */
	void setTimeout(int millis) { timeout = millis; }

	void setRegion(String region) { this.region = region; s3 = null; }

	String getRegion() { return region; }

	/** 1 signs requests with the credentials set here; 0 with those the platform provides. */
	void setAuthMode(int mode) { authMode = mode; s3 = null; }

	void setClientType(String type) { clientType = type; s3 = null; }

	void setAccessKey(String key) { accessKey = key; s3 = null; }

	void setSecretKey(String key) { secretKey = key; s3 = null; }

	void setKey(String key) {
		this.key = key;
	}

	void setBody(byte[] body) {
		this.body = body;
	}

	/** The region of the instance, from the metadata service: with a session token unless IMDSVersion is 1. */
	String fetchInstanceRegion() throws CloudException {
		// The system property wins over the environment variable, which wins over the default
		// address.
		String base = Util.coalesce(System.getProperty("aws.ec2MetadataServiceEndpoint"), Util.coalesce(System.getenv("AWS_EC2_METADATA_SERVICE_ENDPOINT"),
				"http://169.254.169.254"));
		try {
			String token = null;
			// Gets a session token first unless IMDSVersion is "1"; the token is requested for
			// 21600 seconds, that is six hours.
			if (!"1".equals(applyOption("IMDSVersion"))) {
				HttpURLConnection put = open(new URL(base + "/latest/api/token"));
				put.setRequestMethod("PUT");
				put.setRequestProperty("X-aws-ec2-metadata-token-ttl-seconds", "21600");
				token = read(put);
			}
			HttpURLConnection get = open(new URL(base + "/latest/meta-data/placement/region"));
			if (token != null) get.setRequestProperty("X-aws-ec2-metadata-token", token);
			// Trimmed so a trailing newline does not end up in the region name.
			return read(get).trim();
		} catch (IOException e) {
			// Only I/O failures are wrapped here, with code 0; a non-200 answer leaves read as a
			// CloudException carrying the HTTP status.
			throw new CloudException(e, 0, "The instance region cannot be read: " + e.getMessage());
		}
	}

	private static String read(HttpURLConnection c) throws IOException, CloudException {
		if (c.getResponseCode() != 200) throw new CloudException(c.getResponseCode(), "The metadata service answered " + c.getResponseCode() + ".");
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A connection through the proxy or firewall set, with the timeout set. */
	private HttpURLConnection open(URL url) throws IOException {
		Proxy proxy = Proxy.NO_PROXY;
		String authorization = null;
		// A firewall wins over a proxy, and a proxy over auto-detection. A firewall type starting
		// with SOCKS, in any case, gives a SOCKS proxy on port 1080 by default; any other type
		// gives HTTP on port 80, with basic credentials only for HTTP.
		if (!Util.isNullOrEmpty(firewallServer)) {
			boolean socks = Util.startsWith(firewallType, "SOCKS", true);
			proxy = new Proxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP, new InetSocketAddress(firewallServer, firewallPort > 0 ? firewallPort : socks ? 1080 : 80));
			if (!socks && firewallUser != null) authorization = basic(firewallUser, firewallPassword);
		} else if (!Util.isNullOrEmpty(proxyServer) && !(url.getProtocol().equals("https") && "NEVER".equals(proxySslType))) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort > 0 ? proxyPort : 80));
			if (proxyUser != null && "BASIC".equalsIgnoreCase(proxyAuthScheme)) authorization = basic(proxyUser, proxyPassword);
		} else if (proxyAutoDetect) {
			List<Proxy> found = ProxySelector.getDefault().select(URI.create(url.toString()));
			// Takes the first proxy the platform selector offers for the URL.
			if (!found.isEmpty()) proxy = found.get(0);
		}
		HttpURLConnection c = (HttpURLConnection) url.openConnection(proxy);
		// A timeout of 0 waits without limit for both connecting and reading.
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		if (authorization != null) c.setRequestProperty("Proxy-Authorization", authorization);
		return c;
	}

	private static String basic(String user, String password) {
		// A null password becomes empty, so only "user:" is encoded.
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + Util.coalesce(password, "")).getBytes(StandardCharsets.UTF_8));
	}

	private S3Client s3() {
		if (s3 != null) return s3;
		AwsCredentialsProvider credentials;
		String token = applyOption("SessionToken");
		// Auth mode 1 uses the keys set here: instance-profile credentials when UseEC2RoleCreds is
		// true, else basic keys when SessionToken is empty or the text "null", else session
		// credentials. Any other mode uses the SDK's default provider chain.
		if (authMode != 1) credentials = DefaultCredentialsProvider.builder().build();
		else if (Util.toBoolean(applyOption("UseEC2RoleCreds"), false)) credentials = InstanceProfileCredentialsProvider.create();
		else if (Util.isNullOrEmpty(token) || token.equals("null")) credentials = StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey));
		else credentials = StaticCredentialsProvider.create(AwsSessionCredentials.create(accessKey, secretKey, token));
		// Checksums only where a request needs them, as stores that speak S3 without being S3 take.
		S3ClientBuilder builder = S3Client.builder().credentialsProvider(credentials).forcePathStyle(true)
				.requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
				.responseChecksumValidation(ResponseChecksumValidation.WHEN_REQUIRED)
				.region(Region.of(Util.isNullOrEmpty(region) ? "us-east-1" : region)).httpClient(UrlConnectionHttpClient.create(uri -> {
					// Every SDK connection is opened through open, so S3 requests use the same
					// proxy, firewall and timeout. The checked IOException is wrapped because the
					// lambda cannot throw it.
					try {
						return open(uri.toURL());
					} catch (IOException e) {
						throw new java.io.UncheckedIOException(e);
					}
				}));
		// Other client types leave the endpoint to the SDK's own settings.
		if (clientType.equals("GOOGLE_STORAGE")) {
			String endpoint = Util.coalesce(System.getProperty("aws.endpointUrlS3"), System.getenv("AWS_ENDPOINT_URL_S3"));
			builder.endpointOverride(URI.create(endpoint != null ? endpoint : (secure ? "https" : "http") + "://storage.googleapis.com"));
		}
		s3 = builder.build();
		return s3;
	}

	/** The object at the key; a missing one raises error 600. The listener may abort the download. */
	byte[] download() throws CloudException {
		byte[] data;
		try {
			// Reads the whole object into memory before the listener sees it.
			data = s3().getObjectAsBytes(b -> b.bucket(bucket).key(key)).asByteArray();
		} catch (NoSuchKeyException e) {
			// A missing key raises 600 without telling the listener.
			throw new CloudException(e, 600, "The object " + key + " does not exist.");
		} catch (SdkException e) {
			throw failure(e);
		}
		// The one-element array lets the listener set abort to true.
		boolean[] abort = { false };
		listener.onData(data, null, null, key, abort);
		// The abort comes after the full download, so the data read is discarded and code 0 is
		// raised.
		if (abort[0]) throw new CloudException(0, "The download of " + key + " was aborted.");
		return data;
	}

	/** Puts the body set under the key. */
	void upload(String key) throws CloudException {
		try {
			// Uses the key passed in, not the key field that download reads, and sends the body
			// set by setBody.
			s3().putObject(b -> b.bucket(bucket).key(key), RequestBody.fromBytes(body));
		} catch (SdkException e) {
			throw failure(e);
		}
	}

	private CloudException failure(SdkException e) {
		// An S3 error carries the HTTP status; a client-side SdkException gives 0.
		int code = e instanceof S3Exception ? ((S3Exception) e).statusCode() : 0;
		// Prefers the service's own error message when the error details are present.
		String message = e instanceof S3Exception && ((S3Exception) e).awsErrorDetails() != null
				? ((S3Exception) e).awsErrorDetails().errorMessage() : e.getMessage();
		// The listener hears of the failure before the caller throws the exception returned here.
		listener.onError(code, message);
		return new CloudException(e, code, message);
	}
}
