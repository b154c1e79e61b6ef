/*
 * Tests Salsa20Cipher against a fixed reference keystream, checks that setPosition skips ahead
 * within it, round-trips text at every accepted round count and key size, and confirms other
 * values are refused. Encryptors and decryptors come from createEncryptor and createDecryptor
 * given a key and IV, and transform applies them to a byte range.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Salsa20CipherTest {
	@Test
	void givesThePublishedKeystream() throws Exception {
		// ECRYPT Salsa20/20, 256-bit key set 1 vector 0: key 80 00 .. 00, IV all zero.
		byte[] key = new byte[32];
		key[0] = (byte) 0x80;
		Salsa20Cipher cipher = new Salsa20Cipher();
		// Encrypting 64 zero bytes returns the bare keystream, since the cipher XORs the keystream
		// into its input.
		byte[] stream = cipher.createEncryptor(key, new byte[8]).transform(new byte[64], 0, 64);
		assertEquals("e3be8fdd8beca2e3ea8ef9475b29a6e7003951e1097a5c38d23b7a5fad9f6844"
				+ "b22c97559e2723c7cbbd3fe4fc8d9a0744652a83e72a9c461876af4d7ef1a117", HexFormat.of().formatHex(stream));
		// Position 33 makes the output start at keystream byte 32, so the 32 bytes produced must
		// equal the second half of the first block.
		cipher.setPosition(33);
		byte[] tail = cipher.createEncryptor(key, new byte[8]).transform(new byte[32], 0, 32);
		assertEquals(HexFormat.of().formatHex(stream, 32, 64), HexFormat.of().formatHex(tail));
	}

	@Test
	void roundTripsAtEachRoundCountAndKeySize() throws Exception {
		byte[] text = "a message to keep".getBytes(StandardCharsets.UTF_8);
		Salsa20Cipher cipher = new Salsa20Cipher();
		// Generated keys are 32 bytes and generated IVs 64 bytes, as the next two checks require.
		cipher.generateKey();
		cipher.generateIV();
		assertEquals(32, cipher.getKey().length);
		assertEquals(64, cipher.getIV().length);
		// At each of the round counts 8, 12 and 20 the ciphertext must differ from the text and
		// decrypt back to it.
		for (int rounds : new int[] { 8, 12, 20 }) {
			cipher.setRounds(rounds);
			byte[] secret = cipher.createEncryptor(cipher.getKey(), cipher.getIV()).transform(text, 0, text.length);
			assertNotEquals(new String(text), new String(secret));
			assertArrayEquals(text, cipher.createDecryptor(cipher.getKey(), cipher.getIV()).transform(secret, 0, secret.length));
		}
		// A 16-byte key is also accepted, while the test below refuses 24 bytes.
		cipher.setKey(new byte[16]);
		byte[] secret = cipher.createEncryptor(cipher.getKey(), cipher.getIV()).transform(text, 0, text.length);
		assertArrayEquals(text, cipher.createDecryptor(new byte[16], cipher.getIV()).transform(secret, 0, secret.length));
	}

	@Test
	void refusesOtherRoundCountsAndKeySizes() {
		Salsa20Cipher cipher = new Salsa20Cipher();
		// Any other round count, such as 10, throws CipherException with this message.
		assertEquals("The number of rounds must be 8, 12, or 20.", assertThrows(CipherException.class, () -> cipher.setRounds(10)).getMessage());
		assertThrows(CipherException.class, () -> cipher.setKey(new byte[24]));
	}
}
