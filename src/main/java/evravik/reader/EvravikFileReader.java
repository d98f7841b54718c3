package evravik.reader;

import evravik.matrixSolver.NodeGrid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Turns input files into a grid of connected nodes.
 */
public interface EvravikFileReader {

	/**
	 * @param inputfiles - the files to read, in the order the reader expects
	 * @return the grid, or null when reading was aborted
	 */
	NodeGrid read(File[] inputfiles) throws FileNotFoundException, IOException;
}
