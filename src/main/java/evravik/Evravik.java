package evravik;

import evravik.matrixSolver.NodeGrid;
import evravik.reader.EvravikFileReader;
import evravik.reader.ExcelReader;
import evravik.reader.GISReader;
import evravik.writer.EvravikFileWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The command-line start of Evravik: reads the input files into a grid,
 * solves it and writes the resistance, conductance and distance tables.
 */
public class Evravik {

	private static final String USAGE = "Usage: java -jar evravik.jar"
			+ " [-conductance] [-diagonals] [-average] [-cellsize SIZE]"
			+ " (excel MATRIX_FILE | gis DATA_GRID POINTS_GRID) OUTPUT";

	/**
	 * Runs the program and exits with its status.
	 * @param args - the command-line arguments
	 */
	public static void main(String[] args) {
		// run returns the status so tests can call it without ending the JVM; only main exits.
		System.exit(run(args));
	}

	/**
	 * Runs the program as main does, without exiting.
	 * @param args - the command-line arguments
	 * @return the exit status: 0 when the tables are written, 1 otherwise
	 */
	public static int run(String[] args) {
		int arg = 0;
		// Options must come before the format word, and the first argument not starting with "-"
		// ends them. An unknown option, or -cellsize with nothing after it, gives the usage.
		while (arg < args.length && args[arg].startsWith("-")) {
			if (args[arg].equals("-conductance")) {
				Parameters.conductance = true;
			} else if (args[arg].equals("-diagonals")) {
				Parameters.diagonals = true;
			} else if (args[arg].equals("-average")) {
				Parameters.average = true;
			} else if (args[arg].equals("-cellsize") && arg + 1 < args.length) {
				try {
					// The guard above ensures a value follows. ++arg takes it, and the arg++ below
					// steps past it.
					Parameters.cellSize = Double.parseDouble(args[++arg]);
				} catch (NumberFormatException e) {
					return usage();
				}
			} else {
				return usage();
			}
			arg++;
		}

		EvravikFileReader reader;
		int numOfFiles;
		String format = (arg < args.length) ? args[arg] : "";
		if (format.equals("excel")) {
			reader = new ExcelReader();
			numOfFiles = 1;
		} else if (format.equals("gis")) {
			reader = new GISReader();
			numOfFiles = 2;
		} else {
			return usage();
		}
		// Exactly the format word, its input files and one output name must follow the options.
		// For gis that is arg + 4 arguments in all.
		if (args.length != arg + numOfFiles + 2) {
			return usage();
		}
		File[] inputfiles = new File[numOfFiles];
		for (int i = 0; i < numOfFiles; i++) {
			inputfiles[i] = new File(args[arg + 1 + i]);
		}

		// Ask the user whether to go on without a point that can't be added
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		// Only "y", with spaces trimmed, goes on. "n", any other answer, end of input or a read
		// error aborts.
		Parameters.pointErrorHandler = message -> {
			System.err.println(message);
			System.out.print("Continue? (y/n) ");
			System.out.flush();
			try {
				String answer = console.readLine();
				return (answer != null && answer.trim().equals("y")) ? 0 : 1;
			} catch (IOException e) {
				return 1;
			}
		};

		try {
			NodeGrid grid = reader.read(inputfiles);
			// null means the handler chose to abort, so no table is written.
			if (grid == null) {
				System.err.println("Reading was aborted; nothing was written.");
				return 1;
			}
			grid.solve();
			// The output name is always the last argument.
			EvravikFileWriter.write(grid, new File(args[args.length - 1]));
		} catch (IOException e) {
			System.err.println(e.getMessage());
			return 1;
		}
		return 0;
	}

	/**
	 * Prints how to start the program.
	 * @return the exit status for wrong arguments
	 */
	private static int usage() {
		System.err.println(USAGE);
		return 1;
	}
}
