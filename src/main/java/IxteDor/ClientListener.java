/*
 * Callbacks for an object-store client. CloudClient calls onData after each download and onError
 * on SDK failures other than a missing object. Out-parameters are one-element arrays the listener
 * writes into, such as onData's abort flag.
 */
package IxteDor;

/**
 * Told of what an object-store client does.
 */
interface ClientListener {
	void onStatus(int code);

	void onError(int code, String errorMessage);

	void onProgress(int operation, int progressPercent, boolean[] outResult);

	void onInfo(String name, String value);

	void onWarning(int code, String errorMessage, String context);

	void onEvent(int code, String fromAddress, String fromName, long uid, String message, String folder, String options);

	void onTransfer(int code, long totalSizeKnown, long totalSize, int timeSoFar);

	void onData(byte[] data, String contents, String contentsFileName, String objectKey, boolean[] outAbort);

	void onMessage(String message);

	void onCode(int code);

	void onBlock(int errorCode, long offset, int sizeBlock, byte[] outAbort);
}
