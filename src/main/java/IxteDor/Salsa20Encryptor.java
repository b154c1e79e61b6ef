package IxteDor;

import org.bouncycastle.crypto.engines.Salsa20Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Salsa20 with 8, 12 or 20 rounds. The nonce is the first 8 bytes of the IV, so a 64-byte IV
 * from generateIV works as well as an 8-byte one. The keystream starts at block counter, and
 * position is the 1-based byte of that block where the first byte of data is enciphered. As a
 * stream cipher it has no block mode or padding, so cipherMode and paddingMode change nothing.
 */
class Salsa20Encryptor implements CryptoTransform {
	private final Salsa20Engine engine;

	Salsa20Encryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, long counter, int rounds, int position)
			throws CipherException {
		// The IV is checked before the key; only its first 8 bytes are used.
		if (iv == null || iv.length < 8) throw new CipherException("The IV must be at least 8 bytes.");
		if (key == null || (key.length != 16 && key.length != 32)) throw new CipherException("The key must be 16 or 32 bytes.");
		engine = new Salsa20Engine(rounds);
		byte[] nonce = new byte[8];
		System.arraycopy(iv, 0, nonce, 0, 8);
		engine.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
		// Skips whole blocks, then position - 1 bytes: counter 2 and position 5 skip 2 * 64 + 4 =
		// 132 bytes.
		engine.skip(counter * 64 + position - 1);
	}

	public byte[] transform(byte[] data, int offset, int length) {
		// The output is as long as the input, and the engine's state carries on, so successive
		// calls continue one stream.
		byte[] out = new byte[length];
		engine.processBytes(data, offset, length, out, 0);
		return out;
	}
}
