/*
 * Runs Evravik.run end to end on files in a temporary folder and reads single numbers back from
 * the written tables. Because run sets the static Parameters and the point error handler, each
 * test starts from TestFiles.resetParameters, and the System.in and System.err that some tests
 * replace are put back afterwards.
 */
package evravik;

import static evravik.TestFiles.cell;
import static evravik.TestFiles.grid;
import static evravik.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evravik.matrixSolver.NodeGrid;
import evravik.reader.ExcelReader;
import evravik.writer.EvravikFileWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the start as a user would: files in, tables out.
 */
public class EvravikTest {

	private static final String RING = "width 3 height 1\n1 1 1\n1 1 1\n5 6 7\n";
	/**
	 * Point ID 1 sits on the top-left cell and ID 2 on the bottom-right one, and all other cells
	 * hold the no-data value.
	 */
	private static final String POINTS = grid("1 -9999 -9999\n-9999 -9999 -9999\n-9999 -9999 2\n");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private InputStream in = System.in;
	private PrintStream err = System.err;

	@Before
	public void reset() {
		TestFiles.resetParameters();
	}

	@After
	public void restore() {
		System.setIn(in);
		System.setErr(err);
	}

	@Test
	public void excelRingIsReadSolvedAndWritten() throws Exception {
		File ring = write(folder.getRoot(), "ring.txt", RING);
		assertEquals(0, Evravik.run(new String[] {"excel", ring.getPath(), folder.getRoot().getPath()}));
		// Row 1 and column 2 are the first point against the second, since row 0 and column 0
		// carry the IDs.
		assertEquals(2.0 / 3, cell(new File(folder.getRoot(), "resistance.txt"), 1, 2), 1e-9);
		// 1.5 is 1 / (2/3), as getConductance inverts any resistance between 0 and
		// Parameters.infinity.
		assertEquals(1.5, cell(new File(folder.getRoot(), "conductance.txt"), 1, 2), 1e-9);
		assertEquals(2, cell(new File(folder.getRoot(), "distance.txt"), 1, 3), 1e-9);
	}

	@Test
	public void gisWithAverageDiagonalsAndCellSize() throws Exception {
		File data = write(folder.getRoot(), "data.asc", grid("1 1 1\n1 1 1\n1 1 1\n"));
		File points = write(folder.getRoot(), "points.asc", POINTS);
		String out = new File(folder.getRoot(), "out.txt").getPath();
		assertEquals(0, Evravik.run(new String[] {"-average", "-diagonals", "-cellsize", "2",
				"gis", data.getPath(), points.getPath(), out}));
		assertEquals(0.8873016, cell(new File(folder.getRoot(), "out_resistance.txt"), 1, 2), 1e-6);
		// The corners are sqrt(2² + 2²) = sqrt(8) cells apart, scaled by the command-line cell
		// size 2 rather than the grid file's cellsize 10.
		assertEquals(2 * Math.sqrt(8), cell(new File(folder.getRoot(), "out_distance.txt"), 1, 2), 1e-9);
	}

	@Test
	public void duplicatedPointAbortsOrGoesOnAsTheUserAnswers() throws Exception {
		File data = write(folder.getRoot(), "data.asc", grid("1 1 1\n1 1 1\n1 1 1\n"));
		// Replacing the last " 2\n" gives both corners ID 1, so the second point is rejected and
		// the handler that run installs asks whether to go on.
		File points = write(folder.getRoot(), "points.asc", POINTS.replace(" 2\n", " 1\n"));
		String[] args = {"gis", data.getPath(), points.getPath(), new File(folder.getRoot(), "out").getPath()};

		// System.in must be replaced before run, which wraps it in its console reader when it
		// starts; "n" makes the handler return 1, so run stops before writing.
		System.setIn(new ByteArrayInputStream("n\n".getBytes()));
		assertEquals(1, Evravik.run(args));
		assertFalse(new File(folder.getRoot(), "out_resistance").exists());

		System.setIn(new ByteArrayInputStream("y\n".getBytes()));
		assertEquals(0, Evravik.run(args));
		File table = new File(folder.getRoot(), "out_resistance");
		// With "y" only the first point is kept, so the table holds the ID line and one point row.
		assertEquals(1, cell(table, 0, 1), 0);
		assertEquals(2, Files.readAllLines(table.toPath()).size());
	}

	@Test
	public void writerNamesOutputByFolderOrFileName() throws Exception {
		NodeGrid grid = new ExcelReader().read(new File[] {write(folder.getRoot(), "ring.txt", RING)});
		grid.solve();
		// Each row is the output argument and then the expected table names: an empty name means
		// the folder itself, and a name with an extension gets _resistance and the like before
		// that extension.
		String[][] names = {
			{"", "resistance.txt", "conductance.txt", "distance.txt"},
			{"out.txt", "out_resistance.txt", "out_conductance.txt", "out_distance.txt"},
			{"out", "out_resistance", "out_conductance", "out_distance"}};
		for (String[] name : names) {
			EvravikFileWriter.write(grid, new File(folder.getRoot(), name[0]));
			for (int i = 1; i < name.length; i++) {
				assertTrue(name[i], new File(folder.getRoot(), name[i]).exists());
			}
		}
	}

	@Test
	public void wrongArgumentsAndUnreadableFileGiveStatusOne() throws Exception {
		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		System.setErr(new PrintStream(messages, true));
		// An empty format, a non-number after -cellsize and gis with one input file each fail the
		// argument checks and print the usage.
		assertEquals(1, Evravik.run(new String[] {}));
		assertEquals(1, Evravik.run(new String[] {"-cellsize", "x", "excel", "in.txt", "out"}));
		assertEquals(1, Evravik.run(new String[] {"gis", "in.txt", "out"}));
		assertTrue(messages.toString().startsWith("Usage:"));

		messages.reset();
		// The missing file gets past the argument checks, so only the reader's IOException
		// message, naming the file, is printed.
		assertEquals(1, Evravik.run(new String[] {"excel", "missing.txt", "out"}));
		assertTrue(messages.toString().contains("missing.txt"));
		assertEquals(1, messages.toString().split("\n").length);
	}
}
