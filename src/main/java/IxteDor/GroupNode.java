package IxteDor;

/**
 * A group of segments and loops of an EDI schema.
 */
class GroupNode extends SegmentLoop {
	GroupNode() {
		// It is reset with 3, where a loop node uses 2.
		reset(3);
	}
}
