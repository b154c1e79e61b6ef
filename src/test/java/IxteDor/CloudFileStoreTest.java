package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.Blob;
import org.jclouds.blobstore.options.PutOptions;
import org.jclouds.blobstore.util.ForwardingBlobStore;
import org.jclouds.rest.AuthorizationException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.checksums.ResponseChecksumValidation;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;

class CloudFileStoreTest {
	/**
	 * The one key pair the proxy accepts; the metadata server hands out the same pair for its
	 * role.
	 */
	static final String ACCESS_KEY = "AKIDSTORE", SECRET_KEY = "store-secret";
	static S3Proxy proxy;
	static InstanceMetadataServer metadata;
	static S3Client admin;
	static BlobStore blobs;

	/** s3proxy over an in-memory store, checking signatures made with the one key pair it knows. */
	@BeforeAll
	static void start() throws Exception {
		// The in-memory store's own credentials play no part in request signing, which the proxy
		// checks against ACCESS_KEY.
		blobs = ContextBuilder.newBuilder("transient").credentials("x", "x").build(BlobStoreContext.class).getBlobStore();
		proxy = proxy(blobs);
		// Serves region eu-west-3 and role store-role with the test key pair.
		metadata = new InstanceMetadataServer("eu-west-3", "store-role", ACCESS_KEY, SECRET_KEY, true);
		System.setProperty("aws.endpointUrlS3", "http://127.0.0.1:" + proxy.getPort());
		System.setProperty("aws.ec2MetadataServiceEndpoint", metadata.url());
		admin = S3Client.builder().region(Region.US_EAST_1).forcePathStyle(true).requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
				.responseChecksumValidation(ResponseChecksumValidation.WHEN_REQUIRED).endpointOverride(URI.create("http://127.0.0.1:" + proxy.getPort()))
				.credentialsProvider(StaticCredentialsProvider.create(AwsBasicCredentials.create(ACCESS_KEY, SECRET_KEY))).build();
		admin.createBucket(b -> b.bucket("settings"));
		admin.createBucket(b -> b.bucket("google"));
	}

	static S3Proxy proxy(BlobStore blobs) throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getPort.
		S3Proxy proxy = S3Proxy.builder().blobStore(blobs).awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY)
				.endpoint(URI.create("http://127.0.0.1:0")).build();
		proxy.start();
		while (!proxy.getState().equals("STARTED")) Thread.sleep(10);
		return proxy;
	}

	@AfterAll
	static void stop() throws Exception {
		proxy.stop();
		metadata.stop();
	}

	static CloudConfig config(String... settings) {
		CloudConfig config = new CloudConfig(null);
		// Settings come as name and value pairs, so an odd count would fail on settings[i + 1].
		for (int i = 0; i < settings.length; i += 2) config.setSetting(settings[i], settings[i + 1]);
		return config;
	}

	static String stored(String bucket, String key) {
		return admin.getObjectAsBytes(b -> b.bucket(bucket).key(key)).asUtf8String();
	}

	@Test
	void writesASettingsFileAndReadsItBack() throws Exception {
		FileStore store = CloudFileStore.open(config("Timeout", "30"), "s3://settings/app/oauth.txt");
		store.writeFile("oauth.txt", "token=1");
		assertEquals("token=1", stored("settings", "app/oauth.txt"));
		// No region setting is given, so the region comes from the metadata server.
		assertEquals("eu-west-3", ((CloudFileStore) store).client.getRegion());
		// The credentials, too, were fetched from the metadata server for store-role.
		assertTrue(metadata.received.contains("GET /latest/meta-data/iam/security-credentials/store-role"), metadata.received.toString());

		admin.deleteObject(b -> b.bucket("settings").key("app/oauth.txt"));
		// After the object is deleted, a fresh store still reads token=1, so the written content
		// is served without the object.
		assertEquals("token=1", CloudFileStore.open(config(), "s3://settings/app/oauth.txt").readFile("oauth.txt"));
	}

	@Test
	void readsWhatIsStoredAndRefusesToOverwriteAChange() throws Exception {
		FileStore store = CloudFileStore.open(config(), "s3://settings/missing.txt");
		// A missing object reads as an empty string rather than raising an error.
		assertEquals("", store.readFile("missing.txt"));

		admin.putObject(b -> b.bucket("settings").key("shared.txt"), RequestBody.fromString("a"));
		store = CloudFileStore.open(config(), "s3://settings/shared.txt");
		assertEquals("a", store.readFile("shared.txt"));
		admin.putObject(b -> b.bucket("settings").key("shared.txt"), RequestBody.fromString("b"));
		// The object has changed since the store read it, so the write of c is dropped and b
		// stays, both in the bucket and in what the store reads.
		store.writeFile("shared.txt", "c");
		assertEquals("b", stored("settings", "shared.txt"));
		assertEquals("b", store.readFile("shared.txt"));
	}

	@Test
	void aFailingDownloadReachesTheCaller() {
		CloudException e = assertThrows(CloudException.class, () -> CloudFileStore.open(config(), "s3://nosuchbucket/a.txt").readFile("a.txt"));
		// The missing bucket's HTTP 404 comes through as the exception's error code.
		assertEquals(404, e.getErrorCode());
	}

	@Test
	void aRefusedUploadReachesTheCallerAndIsNotCached() throws Exception {
		// A second proxy over the same blobs, whose uploads fail with an authorization error.
		S3Proxy readOnly = proxy(new ForwardingBlobStore(blobs) {
			@Override
			public String putBlob(String container, Blob blob, PutOptions options) {
				throw new AuthorizationException("read only");
			}
		});
		System.setProperty("aws.endpointUrlS3", "http://127.0.0.1:" + readOnly.getPort());
		try {
			FileStore store = CloudFileStore.open(config(), "s3://settings/refused.txt");
			// The refusal surfaces as 403, and a later read does not return the unwritten x.
			assertEquals(403, assertThrows(CloudException.class, () -> store.writeFile("refused.txt", "x")).getErrorCode());
			assertEquals("", store.readFile("refused.txt"));
		} finally {
			System.setProperty("aws.endpointUrlS3", "http://127.0.0.1:" + proxy.getPort());
			readOnly.stop();
		}
	}

	@Test
	void takesTheRegionFromTheSettingOrAVersionOneMetadataService() throws Exception {
		// The AWSRegion setting takes precedence over the metadata server's eu-west-3.
		CloudFileStore store = (CloudFileStore) CloudFileStore.open(config("AWSRegion", "ap-south-1"), "s3://settings/region.txt");
		store.readFile("region.txt");
		assertEquals("ap-south-1", store.client.getRegion());

		// A second metadata server with the last flag false, serving sa-east-1; the store's region
		// must come from it.
		InstanceMetadataServer v1 = new InstanceMetadataServer("sa-east-1", "store-role", ACCESS_KEY, SECRET_KEY, false);
		System.setProperty("aws.ec2MetadataServiceEndpoint", v1.url());
		try {
			store = (CloudFileStore) CloudFileStore.open(config(), "s3://settings/v1.txt");
			store.writeFile("v1.txt", "one");
			assertEquals("sa-east-1", store.client.getRegion());
			assertEquals("one", stored("settings", "v1.txt"));
		} finally {
			System.setProperty("aws.ec2MetadataServiceEndpoint", metadata.url());
			v1.stop();
		}
	}

	@Test
	void keepsAFileInAGoogleStorageBucket() throws Exception {
		FileStore store = CloudFileStore.open(config("GCSAccessKey", ACCESS_KEY, "GCSSecretKey", SECRET_KEY), "gs://google/app.txt");
		assertTrue(store instanceof GcsFileStore);
		store.writeFile("app.txt", "g=1");
		assertEquals("g=1", stored("google", "app.txt"));
	}
}
