package IxteDor;

/**
 * "*" or "t.*" in a select list.
 */
public class WildcardItem extends SelectItem {
	public WildcardItem(TableRef table) {
		// Every wildcard, bare or qualified, carries the same "*" text; only the table differs.
		super(table, "*", "*", null);
	}
}
