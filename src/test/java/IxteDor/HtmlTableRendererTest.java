/*
 * Tests that HtmlTableRenderer writes the first row of a Table as one name-and-value row per
 * column, in sorted column order, and escapes HTML special characters in both names and values.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HtmlTableRendererTest {
	@Test
	void rendersTheFirstRowWithColumnsSorted() throws Exception {
		Table table = new Table(new String[] { "Name", "Id" });
		table.set("Name", 1, "desk");
		table.set("Id", 1, "7");
		TableRenderer renderer = new HtmlTableRenderer();
		// Id sorts before Name in the output while columnNames keeps the constructor order, so
		// rendering does not reorder the table itself.
		assertEquals("<html><body><table><tr><td>Id</td><td>7</td></tr><tr><td>Name</td><td>desk</td></tr></table></body></html>",
				renderer.header(table, null) + renderer.table(table) + renderer.footer());
		assertArrayEquals(new String[] { "Name", "Id" }, table.columnNames());

		Table marked = new Table(new String[] { "<b>" });
		marked.set("<b>", 1, "<script>a & 'b'</script>");
		// Angle brackets, the ampersand and the single quote each become an entity.
		assertEquals("<table><tr><td>&lt;b&gt;</td><td>&lt;script&gt;a &amp; &#39;b&#39;&lt;/script&gt;</td></tr></table>", renderer.table(marked));
	}
}
