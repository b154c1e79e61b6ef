package IxteDor;

/**
 * A place that keeps settings files by path.
 */
interface FileStore {
	/**
	 * Every method may throw, so callers must handle the checked Exception.
	 */
	boolean exists(String path) throws Exception;

	String readFile(String path) throws Exception;

	void writeFile(String path, String content) throws Exception;

	void setIntOption(String option, int value) throws Exception;

	void deleteFile(String path) throws Exception;
}
