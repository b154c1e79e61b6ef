package IxteDor;

/**
 * A segment of an EDI schema.
 */
class SegmentNode extends SegmentLoop {
	SegmentNode() {
		// Each new segment starts from reset(1).
		reset(1);
	}
}
