/*
 * Holds Salsa20 settings: 128- or 256-bit keys, a 512-bit block, and defaults of a 256-bit key and
 * 20 rounds. createEncryptor and createDecryptor pass the current counter, round count and
 * position to the new transform. Setters therefore affect only transforms created after they are
 * called.
 */
package IxteDor;

public class Salsa20Cipher extends BaseCipher
{
    protected long counter = 0;
    private int rounds = 0;
    private int position = 1;

    public Salsa20Cipher()
    {
        legalKeySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 128) };
        legalBlockSizes = new KeySizeRange[] { new KeySizeRange(512, 512, 0) };
        blockSize = 512;
        ivSize = 512;
        keySize = 256;
        rounds = 20;
        paddingMode = 1;
    }

    /**
     * Only 8, 12 or 20 rounds are accepted; any other value throws and keeps the previous count.
     */
    public void setRounds(int value) throws CipherException
    {
        if (value != 8 && value != 12 && value != 20)
        {
            throw new CipherException("The number of rounds must be 8, 12, or 20.");
        }

        rounds = value;
    }

    public void setPosition(int value)
    {
        position = value;
    }

    @Override
    public void setIV(byte[] value)
    {
        // Stores a copy so later changes to the caller's array do not reach the cipher; a null
        // value throws NullPointerException.
        iv = value.clone();
    }

    @Override
    public void generateKey() throws CipherException
    {
        setKey(RandomSource.nextBytes(keySize / 8));
    }

    @Override
    public void generateIV() throws CipherException
    {
        setIV(RandomSource.nextBytes(ivSize / 8));
    }

    @Override
    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CipherException
    {
        return new Salsa20Encryptor(key, iv, cipherMode, paddingMode, counter, rounds, position);
    }

    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CipherException
    {
        return new Salsa20Decryptor(key, iv, cipherMode, paddingMode, counter, rounds, position);
    }
}
