package IxteDor;

/**
 * How known column values are combined.
 */
public enum PropagationMode {
	/**
	 * The only constant, so every switch over this enum has one case.
	 */
	ValuePropagation
}
