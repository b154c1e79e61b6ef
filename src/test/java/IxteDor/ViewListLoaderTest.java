/*
 * JUnit tests for ViewListLoader. With Provider, a load copies view names and definitions into the
 * Project, and names added before a second load are not picked up. A null provider leaves the
 * loader disabled, and NoList, whose listViews returns a String, loads nothing.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ViewListLoaderTest {
	public static class Provider {
		/**
		 * The list is mutable so the test can add a name after the first load.
		 */
		final List<String> names = new ArrayList<String>(List.of("Open", "Empty"));

		public List<String> listViews() {
			return names;
		}

		public String getView(String name) {
			// Only "Open" has a definition; "Empty" gives null, which the test expects the project
			// to hold as "".
			return name.equals("Open") ? "SELECT * FROM Requests WHERE Status = 'open'" : null;
		}
	}

	public static class NoList {
		/**
		 * Returns a String rather than a List; the second test expects nothing to be loaded from
		 * it.
		 */
		public String listViews() {
			return "Open";
		}

		public String getView(String name) {
			return "";
		}
	}

	@Test
	void loadsViewsIntoTheProjectOnce() throws Exception {
		Project project = new Project("Requests", new Configuration());
		Provider provider = new Provider();
		ViewListLoader loader = new ViewListLoader(project, provider);
		assertTrue(loader.enabled);
		loader.load();
		assertArrayEquals(new String[] { "Open", "Empty" }, project.getViewNames());
		assertEquals("SELECT * FROM Requests WHERE Status = 'open'", project.getViewDefinition("Open"));
		assertEquals("", project.getViewDefinition("Empty"));

		provider.names.add("Later");
		loader.load();
		// Still two, so the second load did not pick up "Later".
		assertEquals(2, loader.names.length);
		assertFalse(new ViewListLoader(project, null).enabled);
	}

	@Test
	void aProviderWithoutAListLoadsNothing() throws Exception {
		Project project = new Project("Requests", new Configuration());
		ViewListLoader loader = new ViewListLoader(project, new NoList());
		loader.load();
		assertEquals(0, loader.names.length);
		assertEquals(0, loader.definitions.length);
		assertEquals(0, project.getViewNames().length);
	}
}
