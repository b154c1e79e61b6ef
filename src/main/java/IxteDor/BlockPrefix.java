package IxteDor;

/**
 * The start of a block: the octet 2.
 */
class BlockPrefix extends Codec {
	BlockPrefix() {
		// Every instance is set to 2 at construction.
		setMask(2);
	}
}
