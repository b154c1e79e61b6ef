package IxteDor;

/**
 * The bytes a component writes out.
 */
class OutputData extends DataBuffer {
}
