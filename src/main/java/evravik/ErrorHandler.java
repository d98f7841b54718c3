package evravik;

/**
 * Decides what to do with an error found while reading.
 * @see evravik.Parameters#pointErrorHandler
 */
public interface ErrorHandler {

	/**
	 * @param message - what went wrong
	 * @return 1 to abort reading, anything else to go on without the point
	 */
	int handleError(String message);
}
