package evravik.matrixSolver;

import evravik.Parameters;

import java.util.ArrayList;

import org.ejml.data.DMatrixRMaj;
import org.ejml.data.DMatrixSparseCSC;
import org.ejml.data.DMatrixSparseTriplet;
import org.ejml.interfaces.linsol.LinearSolverSparse;
import org.ejml.ops.DConvertMatrixStruct;
import org.ejml.sparse.FillReducing;
import org.ejml.sparse.csc.CommonOps_DSCC;
import org.ejml.sparse.csc.factory.LinearSolverFactory_DSCC;

/**
 * A grid of nodes, one for each cell, joined by conductances, with points
 * of interest on some nodes. Solving the grid as a network of resistors
 * gives the effective resistance between every pair of points.
 */
public class NodeGrid {

	private int width;
	private int height;

	/**
	 * The connections: the two nodes of each, and its conductance.
	 */
	private ArrayList<int[]> connections = new ArrayList<int[]>();
	private ArrayList<Double> conductances = new ArrayList<Double>();

	/**
	 * The points of interest, in the order they were added.
	 */
	private ArrayList<InterestPoint> points = new ArrayList<InterestPoint>();

	/**
	 * @param width - the number of columns
	 * @param height - the number of rows
	 */
	public NodeGrid(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Adds a conductance between two nodes, in parallel to any
	 * connection they already have.
	 */
	public void connectNodes(int row1, int col1, int row2, int col2, double conductance) {
		// Nodes are numbered row by row: with width 3, row 1 column 2 is node 5. Rows and columns
		// are not checked against the grid's size.
		int node1 = row1 * width + col1;
		int node2 = row2 * width + col2;
		// A zero conductance must add no connection. Otherwise solve() would join two groups with
		// no real path, and their matrix would be singular. A node joined to itself would add
		// nothing.
		if (conductance != 0 && node1 != node2) {
			connections.add(new int[] {node1, node2});
			conductances.add(conductance);
		}
	}

	/**
	 * Adds a point of interest on a node.
	 * @throws InvalidPointException when an earlier point has the same ID
	 */
	public void addPtOfInterest(int row, int col, int id) throws InvalidPointException {
		// On a duplicate ID the earlier point stays and this one is left out.
		for (int i = 0; i < points.size(); i++) {
			if (points.get(i).getId() == id) {
				throw new InvalidPointException("Point ID " + id + " at row " + row +
						" column " + col + " is already used by another point.");
			}
		}
		points.add(new InterestPoint(this, row, col, id));
	}

	/**
	 * @return the number of points of interest
	 */
	public int getNumOfPtsOfInterest() {
		return points.size();
	}

	/**
	 * @param index - the point's place in the order the points were added
	 * @return the point of interest
	 */
	public InterestPoint getPtOfInterest(int index) {
		return points.get(index);
	}

	/**
	 * Finds the effective resistance between every pair of points of interest.
	 * Points that no path of connections joins get Parameters.infinity.
	 */
	public void solve() {
		// Each node gets the root node of its group of joined nodes
		int[] group = new int[width * height];
		for (int node = 0; node < group.length; node++) {
			group[node] = node;
		}
		for (int[] connection : connections) {
			// Joins two groups by pointing one root at the other.
			group[findRoot(group, connection[0])] = findRoot(group, connection[1]);
		}
		for (int node = 0; node < group.length; node++) {
			// After this every entry holds its root directly, which the equality tests below rely
			// on.
			group[node] = findRoot(group, node);
		}

		int numOfPts = points.size();
		for (int i = 0; i < numOfPts; i++) {
			points.get(i).resistances = new double[numOfPts];
			for (int j = 0; j < numOfPts; j++) {
				// Pairs in different groups keep Parameters.infinity, since solveGroup overwrites
				// only pairs within one group.
				points.get(i).resistances[j] = (i == j) ? 0 : Parameters.infinity;
			}
		}

		boolean[] solved = new boolean[numOfPts];
		for (int i = 0; i < numOfPts; i++) {
			// Each group is solved once, for its first point, and solveGroup marks the group's
			// other points as solved.
			if (!solved[i]) {
				solveGroup(group, group[node(points.get(i))], solved);
			}
		}
	}

	/**
	 * Solves the group of nodes whose root is given, grounding the root,
	 * and sets the resistances between the group's points.
	 */
	private void solveGroup(int[] group, int root, boolean[] solved) {
		// Number the group's nodes, leaving out the grounded root
		int[] index = new int[group.length];
		int size = 0;
		for (int node = 0; node < group.length; node++) {
			// Grounding the root drops its row and column, which makes the matrix invertible.
			// Nodes of other groups get -1, so size is the group's node count minus one.
			index[node] = (group[node] == root && node != root) ? size++ : -1;
		}

		// The group's points, by their index in the grid
		ArrayList<Integer> members = new ArrayList<Integer>();
		for (int i = 0; i < points.size(); i++) {
			if (group[node(points.get(i))] == root) {
				members.add(i);
				solved[i] = true;
			}
		}
		// The row of each of the group's points in the matrix, -1 for the root
		int[] at = new int[members.size()];
		for (int k = 0; k < at.length; k++) {
			at[k] = index[node(points.get(members.get(k)))];
		}

		// The weighted Laplacian of the group, without the root's row and column
		DMatrixSparseTriplet triplet = new DMatrixSparseTriplet(size, size, 4 * size);
		// Each connection adds g to both ends' diagonals and -g between them. An end on the root
		// adds only the other end's diagonal term. Connections of other groups have both ends at
		// -1 and add nothing.
		for (int c = 0; c < connections.size(); c++) {
			int a = index[connections.get(c)[0]];
			int b = index[connections.get(c)[1]];
			double g = conductances.get(c);
			if (a != -1) {
				triplet.addItem(a, a, g);
			}
			if (b != -1) {
				triplet.addItem(b, b, g);
			}
			if (a != -1 && b != -1) {
				triplet.addItem(a, b, -g);
				triplet.addItem(b, a, -g);
			}
		}

		// A unit current into each point gives the voltages X
		DMatrixRMaj currents = new DMatrixRMaj(size, members.size());
		DMatrixRMaj voltages = new DMatrixRMaj(size, members.size());
		// Column k carries point k's unit current. A point on the root gets a zero column, its
		// voltage being 0.
		for (int k = 0; k < at.length; k++) {
			if (at[k] != -1) {
				currents.set(at[k], k, 1);
			}
		}
		// size is 0 when the group is a single node, so its points are all 0 from each other.
		if (size > 0) {
			DMatrixSparseCSC laplacian = DConvertMatrixStruct.convert(triplet, (DMatrixSparseCSC) null);
			// Sums the repeated triplet entries, from parallel connections and from the diagonal
			// terms of several connections.
			CommonOps_DSCC.duplicatesAdd(laplacian, null);
			LinearSolverSparse<DMatrixSparseCSC, DMatrixRMaj> solver =
					LinearSolverFactory_DSCC.cholesky(FillReducing.NONE);
			solver.setA(laplacian);
			solver.solve(currents, voltages);
		}

		// R_kl = X_kk + X_ll - 2 X_kl, the root's voltage being 0
		for (int k = 0; k < at.length; k++) {
			for (int l = 0; l < at.length; l++) {
				// With two nodes joined by g = 1 and one grounded, X = [1], so R = 1 + 0 - 0 = 1.
				double xkk = (at[k] == -1) ? 0 : voltages.get(at[k], k);
				double xll = (at[l] == -1) ? 0 : voltages.get(at[l], l);
				double xkl = (at[k] == -1) ? 0 : voltages.get(at[k], l);
				points.get(members.get(k)).resistances[members.get(l)] = xkk + xll - 2 * xkl;
			}
		}
	}

	/**
	 * @return the node that a point stands on
	 */
	private int node(InterestPoint pt) {
		return pt.row * width + pt.col;
	}

	/**
	 * @return the root node of the group that the node belongs to
	 */
	private static int findRoot(int[] group, int node) {
		while (group[node] != node) {
			// Path halving points each node met at its grandparent, which keeps later searches
			// short.
			group[node] = group[group[node]];
			node = group[node];
		}
		return node;
	}
}
