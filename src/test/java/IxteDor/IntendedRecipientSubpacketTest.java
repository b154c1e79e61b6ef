/*
 * Tests IntendedRecipientSubpacket reading a length-prefixed subpacket from a byte array, writing
 * it back byte for byte, and printing it. The type octet carries the critical flag in its top bit:
 * 0xA3 is 0x80 plus 0x23, which gives type 35 marked critical, while 0x23 alone reads as not
 * critical.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class IntendedRecipientSubpacketTest {
	/**
	 * Length 22 covers the type octet, the version 4 and a 20-byte fingerprint filled with 0xA0 up
	 * to 0xB3, so the whole array is 23 bytes.
	 */
	private static byte[] packet(int typeOctet) {
		byte[] data = new byte[23];
		data[0] = 22;
		data[1] = (byte) typeOctet;
		data[2] = 4;
		for (int i = 0; i < 20; i++) data[3 + i] = (byte) (0xA0 + i);
		return data;
	}

	@Test
	void readsWritesAndPrintsTheSubpacket() {
		IntendedRecipientSubpacket p = new IntendedRecipientSubpacket(false);
		// read returns the bytes consumed: the length octet plus the 22 bytes it counts.
		assertEquals(23, p.read(packet(0xA3), 0));
		assertTrue(p.isCritical());
		assertEquals(35, p.getType());
		assertEquals(20, p.getFingerprintLength());
		// Only the first 20 bytes of the fingerprint buffer are compared, as getFingerprintLength
		// reports.
		assertArrayEquals(Arrays.copyOfRange(packet(0xA3), 3, 23), Arrays.copyOf(p.getFingerprint(), 20));
		assertArrayEquals(packet(0xA3), p.write());
		assertEquals("Subpacket type: 35 (critical)\r\n\t\t\tVersion: 4\r\n\t\t\tIntended Recipient Fingerprint: "
				+ "A0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3", p.toString());

		IntendedRecipientSubpacket plain = new IntendedRecipientSubpacket(true);
		plain.read(packet(0x23), 0);
		assertFalse(plain.isCritical());
		assertArrayEquals(packet(0x23), plain.write());
	}
}
