/*
 * Tests BlockFilter's byte form. write serialises a filter with its inner coder switched on or
 * off. The tests check the exact bytes, that reading consumes all of them and restores the flag,
 * that partial input is resumed, and that a wrong first byte is refused.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class BlockFilterTest {
	private static byte[] write(boolean inner) {
		BlockFilter f = new BlockFilter();
		f.innerCoder.setEnabled(inner);
		ByteWriter out = new ByteWriter();
		f.writeTo(out);
		return out.toByteArray();
	}

	@Test
	void writesAndReadsABlockWithAndWithoutItsInnerCodec() {
		byte[] with = write(true), without = write(false);
		assertArrayEquals(new byte[] { 48, 0, 3, 2, 1, 3 }, with);
		assertArrayEquals(new byte[] { 48, 0, 2, 2, 3 }, without);

		BlockFilter read = new BlockFilter();
		assertEquals(6, read.read(with, 0));
		assertTrue(read.complete);
		assertTrue(read.innerCoder.isEnabled());
		read = new BlockFilter();
		assertEquals(5, read.read(without, 0));
		assertTrue(read.complete);
		assertFalse(read.innerCoder.isEnabled());
	}

	@Test
	void resumesWhenTheBytesComeInPieces() {
		byte[] with = write(true);
		BlockFilter read = new BlockFilter();
		// Only four of the six bytes are given, so four are read and the block stays incomplete;
		// reading again from offset 0 with all the bytes reaches six.
		assertEquals(4, read.read(Arrays.copyOf(with, 4), 0));
		assertFalse(read.complete);
		assertEquals(6, read.read(with, 0));
		assertTrue(read.complete);
		// Input whose first byte differs from the 48 that both written forms begin with is
		// refused.
		assertThrows(ComponentException.class, () -> new BlockFilter().read(new byte[] { 49, 0, 0 }, 0));
	}
}
