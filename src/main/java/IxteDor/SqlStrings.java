package IxteDor;

/**
 * Text helpers of the SQL engine.
 */
class SqlStrings extends Util {
}
