/*
 * Abstract column reader: subclasses supply names, index lookup, per-index values and
 * remaining-data check.
 */
package IxteDor;

public abstract class ColumnSource {
    public abstract boolean hasMore();
    public abstract String[] getColumnNames();
    public abstract int getColumnIndex(String column);
    public abstract String getValueAt(int columnIndex) throws DataException;
}
