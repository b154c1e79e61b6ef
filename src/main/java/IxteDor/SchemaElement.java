package IxteDor;

/**
 * An element of an EDI schema.
 */
class SchemaElement {
}
