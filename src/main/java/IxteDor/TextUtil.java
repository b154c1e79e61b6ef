package IxteDor;

/**
 * Text helpers of the EDI schema.
 */
class TextUtil extends Util {
}
