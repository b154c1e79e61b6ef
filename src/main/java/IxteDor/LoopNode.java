package IxteDor;

/**
 * A loop of an EDI schema.
 */
class LoopNode extends SegmentLoop {
	LoopNode() {
		// It is reset with 2, where a group node uses 3.
		reset(2);
	}
}
