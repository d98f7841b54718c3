package evravik.matrixSolver;

import evravik.Parameters;

/**
 * A point of interest on a node of a NodeGrid, with its effective
 * resistance to each point of the grid once the grid is solved.
 */
public class InterestPoint {

	private NodeGrid grid;
	int row;
	int col;
	private int id;

	/**
	 * The effective resistance to each point of the grid, set by NodeGrid.solve().
	 */
	double[] resistances;

	InterestPoint(NodeGrid grid, int row, int col, int id) {
		this.grid = grid;
		this.row = row;
		this.col = col;
		this.id = id;
	}

	/**
	 * @return the ID read from the input
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param j - the index of the other point in the grid
	 * @return the effective resistance to that point
	 */
	public double getResistance(int j) {
		// Throws NullPointerException until NodeGrid.solve() has set the resistances.
		return resistances[j];
	}

	/**
	 * @param j - the index of the other point in the grid
	 * @return the effective conductance to that point
	 */
	public double getConductance(int j) {
		double resistance = getResistance(j);
		// A zero resistance, as from a point to itself, maps to Parameters.infinity instead of
		// dividing by zero.
		if (resistance == 0) {
			return Parameters.infinity;
		} else if (resistance >= Parameters.infinity) {
			return 0;
		}
		return 1 / resistance;
	}

	/**
	 * @param j - the index of the other point in the grid
	 * @return the straight-line distance to that point, in cells times
	 * Parameters.cellSize, or in cells when the cell size is not set
	 */
	public double getDistance(int j) {
		InterestPoint other = grid.getPtOfInterest(j);
		// This is in cells: points at (0,0) and (2,2) are sqrt(8), about 2.83, apart.
		double distance = Math.hypot(row - other.row, col - other.col);
		if (Parameters.cellSize != -1) {
			distance *= Parameters.cellSize;
		}
		return distance;
	}
}
