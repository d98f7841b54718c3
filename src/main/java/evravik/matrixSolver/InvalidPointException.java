package evravik.matrixSolver;

/**
 * Thrown when a point of interest can't be added to a grid.
 */
public class InvalidPointException extends Exception {

	/**
	 * @param message - says which point and why
	 */
	public InvalidPointException(String message) {
		// getMessage() returns this text, and NodeGridTest expects it to name the ID, row and
		// column.
		super(message);
	}
}
