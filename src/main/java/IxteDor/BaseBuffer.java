package IxteDor;

/**
 * A buffer of payload bytes.
 */
class BaseBuffer {
}
