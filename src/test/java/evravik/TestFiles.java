package evravik;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Writes the tests' input files, reads back the tables written,
 * and puts Parameters back to their defaults.
 */
public class TestFiles {

	/**
	 * A 3x3 ESRI ASCII grid with CELLSIZE 10 and the given rows.
	 */
	public static String grid(String rows) {
		// NodeGridTest expects distances scaled by this cellsize 10 when no -cellsize is given.
		return "ncols 3\nnrows 3\nxllcorner 0\nyllcorner 0\ncellsize 10\nNODATA_value -9999\n" + rows;
	}

	/**
	 * Writes a file into the folder.
	 */
	public static File write(File folder, String name, String text) throws IOException {
		File file = new File(folder, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * @return the value in a written table, row 0 and column 0 holding the IDs
	 */
	public static double cell(File table, int row, int col) throws IOException {
		List<String> lines = Files.readAllLines(table.toPath());
		// Tables are tab-separated, with row 0 and column 0 holding IDs, so (1, 2) is first point
		// to second.
		return Double.parseDouble(lines.get(row).split("\t")[col]);
	}

	/**
	 * Puts every setting back to its default.
	 */
	public static void resetParameters() {
		// Parameters are static, so without this one test's settings would leak into the next.
		Parameters.conductance = false;
		Parameters.diagonals = false;
		Parameters.average = false;
		Parameters.noData = -9999;
		Parameters.cellSize = -1;
		Parameters.pointErrorHandler = null;
	}
}
