/*
 * Builds grids from small files with the readers, solves them and checks effective resistances,
 * conductances and distances against hand-worked values; Parameters are reset first since the
 * readers read them.
 */
package evravik.matrixSolver;

import static evravik.TestFiles.grid;
import static evravik.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import evravik.Parameters;
import evravik.TestFiles;
import evravik.reader.ExcelReader;
import evravik.reader.GISReader;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Solves grids read by the readers and checks the effective resistances.
 */
public class NodeGridTest {

	private static final String CORNERS = grid("1 -9999 -9999\n-9999 -9999 -9999\n-9999 -9999 2\n");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void reset() {
		TestFiles.resetParameters();
	}

	private NodeGrid solveGis(String data, String points) throws Exception {
		NodeGrid grid = new GISReader().read(new File[] {
			write(folder.getRoot(), "data.asc", grid(data)), write(folder.getRoot(), "points.asc", points)});
		grid.solve();
		return grid;
	}

	@Test
	public void gridCornerToCornerAveragedOrMultiplied() throws Exception {
		Parameters.average = true;
		InterestPoint corner = solveGis("1 1 1\n1 1 1\n1 1 1\n", CORNERS).getPtOfInterest(0);
		// With averaging each link between two 1-cells is 1, and a 3x3 grid of unit resistors
		// gives 1.5 between opposite corners.
		assertEquals(1.5, corner.getResistance(1), 1e-9);
		assertEquals(0, corner.getResistance(0), 0);
		// Without a command-line cell size, the file's cellsize 10 scales the sqrt(8) cells.
		assertEquals(10 * Math.sqrt(8), corner.getDistance(1), 1e-9);

		Parameters.average = false;
		// Multiplying gives 2 × 2 = 4 per link, so 4 × 1.5 = 6.
		assertEquals(6, solveGis("2 2 2\n2 2 2\n2 2 2\n", CORNERS).getPtOfInterest(0).getResistance(1), 1e-9);
	}

	@Test
	public void doubledConnectionAddsInParallel() throws Exception {
		File matrix = write(folder.getRoot(), "two.txt", "width 2 height 1\n1 1\n1 1\n1 2\n");
		NodeGrid grid = new ExcelReader().read(new File[] {matrix});
		grid.solve();
		// 0.5 is two unit resistances in parallel, as connectNodes keeps both connections and
		// their conductances sum.
		assertEquals(0.5, grid.getPtOfInterest(0).getResistance(1), 1e-9);
	}

	@Test
	public void pointsCutOffFromEachOtherGetInfinity() throws Exception {
		Parameters.conductance = true;
		// Multiplying by the zero middle column makes every link touching it 0, which connectNodes
		// drops, so the corners fall in separate groups and keep Parameters.infinity.
		InterestPoint corner = solveGis("1 0 1\n1 0 1\n1 0 1\n", CORNERS).getPtOfInterest(0);
		assertEquals(Parameters.infinity, corner.getResistance(1), 0);
		assertEquals(0, corner.getConductance(1), 0);
	}

	@Test
	public void duplicatedIdIsRejectedWithItsPlace() throws Exception {
		NodeGrid grid = new NodeGrid(3, 3);
		grid.addPtOfInterest(0, 0, 7);
		try {
			grid.addPtOfInterest(2, 1, 7);
			fail();
		} catch (InvalidPointException e) {
			// The message must name the ID, then the rejected point's row and column.
			assertTrue(e.getMessage(), e.getMessage().matches(".*7.*row 2.*column 1.*"));
		}
		assertEquals(1, grid.getNumOfPtsOfInterest());
	}
}
