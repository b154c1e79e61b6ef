/*
 * Checks that SecureStreamProcessor reads and writes its settings through a single config method:
 * a "Name=value" string sets a setting and a bare name returns its current text. It also checks
 * that errors reach the listener passed as the first constructor argument.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SecureStreamProcessorTest {
	@Test
	void setsAndGetsItsSettingsByName() {
		SecureStreamProcessor p = new SecureStreamProcessor(null, null);
		// Before anything is set, KeySize reads back 1024, and every setting is returned as text,
		// the numeric and boolean ones included.
		assertEquals("1024", p.config("KeySize"));
		p.config("KeySize=2048");
		assertEquals("2048", p.config("KeySize"));
		p.config("CloseInputStreamAfterProcessing=false");
		assertEquals("false", p.config("CloseInputStreamAfterProcessing"));
		p.config("KeyFormat=2");
		assertEquals("2", p.config("KeyFormat"));
		p.config("HashSignatureFormat=1");
		assertEquals("1", p.config("HashSignatureFormat"));
		assertEquals("http://www.w3.org/2000/09/xmldsig#dsa-sha1", p.config("SignatureAlgorithm"));
		assertEquals("", p.config("ExchangeAlgorithm"));
		assertEquals("false", p.config("UseFIPSCompliantAPI"));
		p.config("UseFIPSCompliantAPI=true");
		assertEquals("true", p.config("UseFIPSCompliantAPI"));
		// An unrecognised name throws with the name in the message rather than returning empty,
		// and a non-numeric value for the numeric KeySize also throws.
		assertEquals("Unknown setting: NoSuchSetting", assertThrows(ComponentException.class, () -> p.config("NoSuchSetting")).getMessage());
		assertThrows(ComponentException.class, () -> p.config("KeySize=big"));
	}

	@Test
	void reportsErrorsToItsListener() {
		List<String> errors = new ArrayList<String>();
		ErrorListener listener = new ErrorListener() {
			public void log(int level, LogCategory category, Object message) {
			}

			public void onError(int code, String message) {
				errors.add(code + " " + message);
			}
		};
		new SecureStreamProcessor(listener, null).reportError(304, "Error writing data.");
		// The first constructor argument is taken as an Object; when it is not an ErrorListener
		// the error is dropped, so only the 304 entry is recorded.
		new SecureStreamProcessor("not a listener", null).reportError(1, "lost");
		assertEquals(List.of("304 Error writing data."), errors);
	}
}
