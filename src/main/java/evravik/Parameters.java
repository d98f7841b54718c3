package evravik;

/**
 * The user's settings, read by the readers, the solver and the start.
 * They are set once, by the command line, before reading.
 */
public class Parameters {

	/**
	 * If true, the input values are conductances; otherwise resistances.
	 */
	public static boolean conductance = false;

	/**
	 * If true, GISReader also connects each cell to its diagonal neighbours.
	 */
	public static boolean diagonals = false;

	/**
	 * If true, GISReader averages two cell values; otherwise it multiplies them.
	 */
	public static boolean average = false;

	/**
	 * The value that stands for an infinite resistance or conductance.
	 * It is finite, since it enters the solver as a conductance.
	 */
	public static double infinity = 1000000000;

	/**
	 * The value of a cell that holds no point of interest.
	 */
	public static double noData = -9999;

	/**
	 * The width of a cell, for distances; -1 means not set by the user.
	 */
	public static double cellSize = -1;

	/**
	 * Decides what happens when a point of interest can't be added;
	 * null prints the message and goes on.
	 */
	public static ErrorHandler pointErrorHandler = null;
}
