/*
 * Reuses CloudFileStoreTest's proxy and metadata server, and checks that a store writes using
 * credentials from the environment without asking the metadata service for security credentials.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Run by its own surefire execution, whose environment is a Lambda function's with its keys. */
class CloudFileStoreLambdaTest {
	@BeforeAll
	static void start() throws Exception {
		// Shares the static proxy, buckets and system properties set up there.
		CloudFileStoreTest.start();
	}

	@AfterAll
	static void stop() throws Exception {
		CloudFileStoreTest.stop();
	}

	@Test
	void signsWithTheKeysOfTheEnvironment() throws Exception {
		CloudFileStore.open(CloudFileStoreTest.config(), "s3://settings/lambda.txt").writeFile("lambda.txt", "from lambda");
		assertEquals("from lambda", CloudFileStoreTest.stored("settings", "lambda.txt"));
		assertFalse(CloudFileStoreTest.metadata.received.stream().anyMatch(r -> r.contains("security-credentials")));
	}
}
