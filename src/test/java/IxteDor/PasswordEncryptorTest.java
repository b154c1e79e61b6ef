/*
 * Tests that PasswordEncryptor.create builds an encryptor from a password whose output round-trips
 * any Unicode text and depends on the password.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PasswordEncryptorTest {
	@Test
	void encryptsAndDecryptsWithThePassword() throws Exception {
		String text = "Grüße, 東京 & more: a settings value";
		PasswordEncryptor encryptor = PasswordEncryptor.create("s3cret");
		String secret = encryptor.encrypt(text);
		assertNotEquals(text, secret);
		// The result uses only letters, digits, underscore and hyphen, with no padding character.
		assertTrue(secret.matches("[A-Za-z0-9_-]+"), secret);
		assertEquals(text, encryptor.decrypt(secret));
		assertNotEquals(secret, PasswordEncryptor.create("other").encrypt(text));
		// Decrypting with the wrong password must return some other text rather than throw.
		assertNotEquals(text, PasswordEncryptor.create("other").decrypt(secret));
		assertEquals("PASSWORD", encryptor.getType());
	}
}
