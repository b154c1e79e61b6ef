/*
 * Encodes and decodes a block command built from a prefix coder, an optional inner codec and a
 * suffix coder. writeTo puts the three parts into a scratch ByteWriter, adds a header carrying
 * command code 48, then copies the finished bytes into the caller's writer. processBytes reads in
 * stages and returns early until the prefix is complete. It then reads a one-byte flag that
 * switches the inner codec on or off, reads the inner and suffix parts, and finishes the read.
 */
package IxteDor;

class BlockFilter extends Codec {
  BlockPrefix prefixCoder;
  Codec innerCoder;
  BlockSuffix suffixCoder;
  private boolean headerRead = false;

  public BlockFilter() {
    prefixCoder = new BlockPrefix();
    innerCoder = new Codec();
    suffixCoder = new BlockSuffix();
    commandCode = 48;

    innerCoder.setMask(1);
  }

  /**
   * Writes out the Block command to the given buffer.
   */
  @Override
  public void writeTo(ByteWriter out) throws ComponentException {
    ByteWriter block = new ByteWriter();
    prefixCoder.writeTo(block);

    // The inner part is written only while the codec is enabled, which matches the flag that
    // readHeader checks when reading.
    if (innerCoder.isEnabled())
      innerCoder.writeTo(block);
    suffixCoder.writeTo(block);

    block.writeHeader(commandCode);

    out.write(block.toByteArray());
  }

  @Override
  protected int processBytes(byte[] data, int offset) {
    int newOffset = prefixCoder.read(data, offset);
    if (!prefixCoder.complete)
      return newOffset;

    if (!headerRead) {
      // If the prefix ends exactly at the end of the buffer, the flag byte has not arrived yet, so
      // the offset is returned and reading resumes on the next call.
      if (newOffset >= data.length)
        return newOffset;

      readHeader(data, newOffset);
    }

    if (innerCoder.isEnabled())
      newOffset = innerCoder.read(data, newOffset);

    newOffset = suffixCoder.read(data, newOffset);
    if (!suffixCoder.complete)
      return newOffset;

    return finishRead(data, newOffset);
  }

  private void readHeader(byte[] data, int offset) {
    // First byte indicates if there is an inner block
    if (readByte(data, offset) == 1)
      innerCoder.setEnabled(true);
    else
      innerCoder.setEnabled(false);

    headerRead = true;
  }

}
