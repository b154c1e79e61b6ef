/*
 * Holds a signature subpacket body made of one version byte followed by the fingerprint bytes. The
 * getters call ensureParsed first, so a received subpacket is decoded by readFields before its
 * fields are read, and writeFields emits the same layout.
 */
package IxteDor;

/**
 * Signature subpacket (type 35) that carries the fingerprint of an
 * intended recipient.
 */
class IntendedRecipientSubpacket extends SignatureSubpacket {
    private int version;

    private ByteArrayBuilder fingerprintBuffer = new ByteArrayBuilder();

    public IntendedRecipientSubpacket(boolean critical) {
        init(35, 4, critical);

        version = 4;

        format = 3;
    }

    public byte[] getFingerprint() {
        ensureParsed();

        return fingerprintBuffer.getBuffer();
    }

    public int getFingerprintLength() {
        ensureParsed();

        return fingerprintBuffer.length();
    }

    @Override
    protected void writeFields(ByteArrayBuilder outBuffer) throws CryptoException {
        // Only the low byte is written, so a version of 260 goes out as 4.
        outBuffer.append((char) (version & 0xff));

        outBuffer.append(fingerprintBuffer.getBuffer(), fingerprintBuffer.length());
    }

    @Override
    protected void readFields() throws CryptoException {
        version = readInt(1);

        // Cleared first so a repeat parse does not append to an earlier fingerprint.
        fingerprintBuffer.reset();

        readRemaining(fingerprintBuffer, -1);
    }

    @Override
    public String toString() {
        super.toString();

        text.append("\r\n\t\t\tVersion: ");
        text.append(version);

        text.append("\r\n\t\t\tIntended Recipient Fingerprint: ");

        HexUtil.appendHex(getFingerprint(), getFingerprintLength(), text);

        return text.getText();
    }
}
