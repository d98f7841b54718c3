package evravik.reader;

import evravik.Parameters;
import evravik.matrixSolver.InvalidPointException;
import evravik.matrixSolver.NodeGrid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Reads text files in GIS format ASCII grid.
 * Two files are read: the first holds the node values, the second
 * marks the points of interest (cells not holding the noData value).
 * Both start with a header holding, among others:
 * <ol>
 * <li> Width information
 * <li> Height information
 * <li> CELLSIZE information
 * <li> NO DATA information
 * </ol>
 */
public class GISReader implements EvravikFileReader {
    
	/**
	 * If true, debug messages will be printed out during reading. 
	 */
	private boolean debug = false;

	/**
     * @see evravik.reader.EvravikFileReader#read(java.io.File[])
     */
    public NodeGrid read(File[] inputfiles) throws FileNotFoundException, IOException {
    	// The data file must come first and the interest file second; the array must hold at least
    	// two.
    	File datafile = inputfiles[0];
    	File interestfile = inputfiles[1];
    	debugMessage("Input files: " + datafile.getName() + ", " +
    			interestfile.getName());
    	
    	FileReader dataReader = new FileReader(datafile);
    	FileReader interestReader = new FileReader(interestfile);
    	
    	StreamTokenizer dataTokenizer = new StreamTokenizer(dataReader);
    	StreamTokenizer interestTokenizer = new StreamTokenizer(interestReader);
    	
    	double connectvalue;
    	
    	// Read in the width of the matrix
    	dataTokenizer.nextToken();
    	// Header tokens come as a label, then a value. Width is the value of the first pair and
    	// height the value of the second.
    	dataTokenizer.nextToken();
    	debugMessage("Grid width: " + dataTokenizer.nval);
    	int width = (int)dataTokenizer.nval;
    	
    	// Read in the height of the matrix
    	dataTokenizer.nextToken();
    	dataTokenizer.nextToken();
    	debugMessage("Grid height: " + dataTokenizer.nval);
    	int height = (int)dataTokenizer.nval;
    	
    	NodeGrid grid = new NodeGrid(width, height);
    	
    	// The node value matrix, indexed by row, then column
    	double[][] nodevalues = new double[height][width];
    	
    	// Skip ahead to the CELLSIZE value
    	
    	for (int i = 0; i < 6; i++) {
    		// Skips two more label/value pairs and the next label, leaving the cell size, the
    		// tenth token, in nval.
    		dataTokenizer.nextToken();
    	}
    	
    	// If the cell size has not been set by the user
    	if (Parameters.cellSize == -1) {
	    	debugMessage("CELLSIZE: " + dataTokenizer.nval);
	    	Parameters.cellSize = dataTokenizer.nval;
    	}
    	
    	for (int i = 0; i < 4; i++) {
    		dataTokenizer.nextToken();
    	}
    	
    	// Both headers are taken to span 14 tokens; the 14th is read as the noData value.
    	for (int i = 0; i < 14; i++) {
    		interestTokenizer.nextToken();
    	}
    	
    	debugMessage("NO_DATA: " + dataTokenizer.nval);
    	// noData comes from the interest file's header; the data file's own value is only printed.
    	// It is stored in the shared Parameters.noData used in the comparisons below.
    	Parameters.noData = interestTokenizer.nval;
    				
    	// Read in all the node values
    	debugMessage("** Reading in node values **");
    	// Node values are read row by row as given; cells holding noData are not excluded from the
    	// connections.
    	for (int rowNum = 0; rowNum < height; rowNum++) {
    		for (int colNum = 0; colNum < width; colNum++) {
    			dataTokenizer.nextToken();
    			nodevalues[rowNum][colNum] = dataTokenizer.nval;
    			
    			debugMessage("At row " + rowNum +
    					" column " + colNum);
    			debugMessage("Current matrix value: " + 
    					nodevalues[rowNum][colNum]);
    			
    		}
    	}
    	
    	// Begin adding connections in EAST to WEST direction
    	debugMessage("** Adding horizontal connections **");
    	// Unlike the Excel format there is no wraparound: only neighbouring cells are linked. A
    	// 3x3 grid gets 6 horizontal and 6 vertical links, plus 4 of each diagonal kind.
    	for (int rowNum = 0; rowNum < height; rowNum++) {
    		for (int colNum = 0; colNum < width - 1; colNum++) {
    			grid.connectNodes(rowNum, colNum, rowNum, colNum + 1, 
    					calculateConnection(nodevalues[rowNum][colNum], 
    							nodevalues[rowNum][colNum + 1]));
    		}
    	}
    	
    	// Add connects going from NORTH to SOUTH
    	debugMessage("** Adding vertical connections **");
    	for (int rowNum = 0; rowNum < height - 1; rowNum++) {
    		for (int colNum = 0; colNum < width; colNum++) {
    			grid.connectNodes(rowNum, colNum, rowNum + 1, colNum, 
    					calculateConnection(nodevalues[rowNum][colNum], 
    							nodevalues[rowNum + 1][colNum]));
    		}
    	}
    	
    	// Add diagonals --
    	if (Parameters.diagonals) {
	    	
	    	
	    	// a "\" diagonals going top-left to lower-right
	    	debugMessage("** Adding \\ Diagonals **");
	    	for (int rowNum = 0; rowNum < height - 1; rowNum++) {
	    		for (int colNum = 0; colNum < width - 1; colNum++) {
	    			grid.connectNodes(rowNum, colNum, rowNum + 1, colNum + 1, 
	    					calculateDiagonal(nodevalues[rowNum][colNum],
	    							nodevalues[rowNum + 1][colNum + 1]));
	    		}
	    	}
	    	
	    	// "/" diagonals going top-right to lower-left
	    	debugMessage("** Adding / Diagonals **");
	    	for (int rowNum = 0; rowNum < height - 1; rowNum++) {
	    		// This starts at column 1 because each "/" link goes down and one column to the
	    		// left.
	    		for (int colNum = 1; colNum < width; colNum++) {
	    	    	grid.connectNodes(rowNum, colNum, rowNum + 1, colNum - 1, 
	    	    			calculateDiagonal(nodevalues[rowNum][colNum], 
	    	    					nodevalues[rowNum + 1][colNum - 1]));
	    		}
	    	}
    	}
    	
    	// Now assign the points.
    	debugMessage("** Adding Interest Points **");
    	for (int rowNum = 0; rowNum < height; rowNum++) {
    		for (int colNum = 0; colNum < width; colNum++) {
    			// Interest values follow that file's header in the same row-major order as the
    			// node values.
    			interestTokenizer.nextToken();
    			
    			// If it is an interest point, add it according to position
    			if (interestTokenizer.nval != Parameters.noData) {
    				debugMessage("Adding pt: " + interestTokenizer.nval + 
    					" at row:" + rowNum + " column:" + colNum);
					try {
						grid.addPtOfInterest(rowNum, colNum, (int)interestTokenizer.nval);
					} catch (InvalidPointException e) {
						if (Parameters.pointErrorHandler != null) {
							// a handler result of 1 aborts reading
							if(Parameters.pointErrorHandler.handleError(e.getMessage()) == 1)
								return null;
						} else {
							System.err.println(e.getMessage());
						}
					}
    			}
    		}
    	}
    	
    	debugMessage("Grid construction complete.");
    	return grid;
    }
    
    /**
     * Based on the value of Parameters.conductance, finds the appropriate
     * value for conductance between the two node values we're given.
     * @param n1 value of the first node
     * @param n2 value of the second node
     * @return conductance between the two nodes
     */
    private double calculateConnection(double n1, double n2) {
    	double value;
    	
    	// Handle the special cases of infinite or zero values.
    	if (Parameters.conductance) {
	    	// A zero conductance on either side cuts the link. It is checked before infinity, so a
	    	// pair of 0 and infinity gives 0.
	    	if (n1 == 0 || n2 == 0) {
	    		return 0;
	    	} else if (n1 == Parameters.infinity || n2 == Parameters.infinity) {
	    		return Parameters.infinity;
	    	}
    	} else {
    		// An infinite resistance on either side cuts the link and wins over a zero on the
    		// other side.
    		if (n1 == Parameters.infinity || n2 == Parameters.infinity) {
	    		return 0;
	    	} else if (n1 == 0 || n2 == 0) {
	    		return Parameters.infinity;
	    	}
    	}
    	
    	/*  Combine the two node values either by averaging them
    	 *  or by multiplying them, depending on Parameters.average.
    	 */
    	if (Parameters.average) {
	    	/*
	    	 * Find the average value
	    	 */
	    	value = (n1 + n2) / 2;
    	} else {
    		/*
    		 * Multiply the two values
    		 */
    		value = n1 * n2;
    	}
    	
    	/* Resistances are inverted to give a conductance */
    	if (Parameters.conductance == false) {
    		value = Math.pow(value, -1);
    	}
    	
    	return value;
    }
    
    /**
     * Calculate the connections between the nodes diagonally to one another.
     * First finds the connection on its own, and then multiplies it 
     * by 1/sqrt(2) to make up for the different relative distance between one another.
     * @param n1 value of the first node
     * @param n2 value of the second node
     * @return the diagonal conductance value between two nodes
     */
    private double calculateDiagonal(double n1, double n2) {
    	// Diagonal neighbours are further apart, so a connection of 1.0 becomes about 0.7071.
    	return this.calculateConnection(n1, n2) / Math.sqrt(2);
    }
    
	/**
	 * Prints a message if debug is set to true.
	 * @param message - the message to print out for debugging.
	 */
	private void debugMessage(String message) {
		if (this.debug) {
			System.out.println(message);
		}
    }
}
