/*
 * Holds a header sequence, a body copied from another sequence, and a length, all filled by set.
 */
package IxteDor;

class PayloadBuffer extends BaseBuffer {
	private ByteSequence header = new ByteSequence();
	private ByteSequence body = new ByteSequence();
	private int length = 0;
	
	public PayloadBuffer() {
	}
	
	public void set(byte[] pSource, int pOffset, ByteSequence pBody, int pLength) {
		header.append(pSource, pOffset);
		body.copyFrom(pBody);
		length = pLength;
	}

}
