/*
 * Checks the ServiceDeskResources catalog: its table metadata rows, lookup of scripts by file
 * name, the listing of resource names, and the empty catalog returned for an unknown service desk.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ServiceDeskResourcesTest {
	@Test
	void browsesTheCatalogScriptsAndMetadata() throws Exception {
		ServiceDeskResources catalog = ServiceDeskResources.getDefault();

		List<String[]> metadata = catalog.getMetadata();
		assertEquals(20, metadata.size());
		// Each metadata row is one flat array: a kind, then alternating keys and values.
		assertArrayEquals(new String[] { "TABLE", "title", "RequestParticipants", "description",
				"This resource represents request participants.", "other:supportsBulk", "true" }, metadata.get(10));

		String script = catalog.getResource("users.rsd");
		assertTrue(script.contains("<rsb:info title=\"Users\""));
		// Lookup ignores case but needs the file extension; a bare table name, an unknown file or
		// an empty string finds nothing.
		assertEquals(script, catalog.getResource("USERS.RSD"));
		assertNull(catalog.getResource("USERS"));
		assertNull(catalog.getResource("NoSuchTable.rsd"));
		assertTrue(catalog.hasResource("AddAttachment.rsb"));
		assertFalse(catalog.hasResource(""));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.forLanguageTag("tr-TR"));
		try {
			assertTrue(catalog.hasResource("servicedesks.rsd"));
		} finally {
			Locale.setDefault(locale);
		}

		List<String> names = Arrays.asList(catalog.getResourceNames());
		assertTrue(names.containsAll(Arrays.asList("USERS.RSD", "ADDATTACHMENT.RSB", "SYS_TABLES.RSD")));
		// Names are listed upper-cased, and a second call returns the same number of them.
		assertEquals(names.size(), catalog.getResourceNames().length);
	}

	@Test
	void anUnknownCatalogHasNoResourcesAndNoMetadata() throws Exception {
		assertFalse(ServiceDeskResources.hasServiceDesk("NoSuchDesk"));
		// forServiceDesk still returns a catalog for an unknown desk, with no names, no metadata
		// and null for any script.
		ServiceDeskResources unknown = ServiceDeskResources.forServiceDesk("NoSuchDesk");
		assertEquals(0, unknown.getResourceNames().length);
		assertTrue(unknown.getMetadata().isEmpty());
		assertNull(unknown.getResource("users.rsd"));
	}
}
