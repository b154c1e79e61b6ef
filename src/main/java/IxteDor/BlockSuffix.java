package IxteDor;

/**
 * The end of a block: the octet 3.
 */
class BlockSuffix extends Codec {
	BlockSuffix() {
		// Every instance is set to 3 at construction.
		setMask(3);
	}
}
