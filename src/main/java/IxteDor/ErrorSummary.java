/*
 * Collects validation errors in reporting order, each a record with final fields holding the code,
 * message and where in the document it was found, from segment and loop down to element and
 * component. getErrors hands back a copy of the list, so callers cannot add to or reorder the
 * summary.
 */
package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors found while a document is checked against its schema, in the order reported.
 */
class ErrorSummary {
	static class Error {
		final int code;
		final String message;
		final int segmentIndex;
		final String segmentTag;
		final String loopId;
		final String syntaxCode;
		final String elementReference;
		final int elementPosition;
		final int elementIndex;
		final int componentIndex;

		Error(int code, String message, int segmentIndex, String segmentTag, String loopId, String syntaxCode,
				String elementReference, int elementPosition, int elementIndex, int componentIndex) {
			this.code = code;
			this.message = message;
			this.segmentIndex = segmentIndex;
			this.segmentTag = segmentTag;
			this.loopId = loopId;
			this.syntaxCode = syntaxCode;
			this.elementReference = elementReference;
			this.elementPosition = elementPosition;
			this.elementIndex = elementIndex;
			this.componentIndex = componentIndex;
		}
	}

	private final List<Error> errors = new ArrayList<Error>();

	/**
	 * Takes the error's parts as separate arguments and wraps them; duplicates are not checked, so
	 * an error reported twice is kept twice.
	 */
	public void addError(int code, String message, int segmentIndex, String segmentTag, String loopId, String syntaxCode,
			String elementReference, int elementPosition, int elementIndex, int componentIndex) {
		errors.add(new Error(code, message, segmentIndex, segmentTag, loopId, syntaxCode, elementReference, elementPosition,
				elementIndex, componentIndex));
	}

	public List<Error> getErrors() {
		return new ArrayList<Error>(errors);
	}
}
