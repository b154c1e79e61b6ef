package IxteDor;

/**
 * Asks a page request to read the response's paging value: the next-page token, or else the
 * last-page flag.
 */
public class PagingParameter extends RequestParameter {
	public PagingParameter() {
		super("paging", null);
	}
}
