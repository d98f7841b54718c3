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
 * Reads text files formatted as matrices of Excel-supported doubles.
 * <br> The values are read either as resistances or as conductances,
 * depending on Parameters.conductance. Resistances are converted to
 * conductances; a resistance of 0 is treated as a short circuit.
 * <br><br>
 * To use this reader, one must follow a specific format: <br>
 * First:<br>
 *		label width label height <br>
 * Onward:<br>
 * 		Enter connection value.  E.g. for 3x3 grid: <br>
 * 		connection_value_from_node_1_to_node_2	connection_value_from_node_2_to_node_3 <br>
 * 		...etc <br>
 * Finally, after entering all horizontal nodes (the last column wraps around):
 * 		Enter connection value from last column to first column
 * Then:
 * 		Enter connection value from row_1 to row_2 <br>
 * 		...etc <br>
 * 		(the last row wraps around to the first row) <br>
 * Last:<br>
 * 		One value per node, the point ID or the noData value.
 * 
 * @see evravik.Parameters
 * @see evravik.reader.EvravikFileReader
 */
public class ExcelReader implements EvravikFileReader {
   
	/**
	 * If true, debug messages will be printed out during reading. 
	 */
	private boolean debug = false;

	/**
     * @see evravik.reader.EvravikFileReader#read(java.io.File[])
     */
    public NodeGrid read(File[] inputfiles) throws
		FileNotFoundException, IOException {
    	
		// Only the first file is read; the array must hold at least one.
		File excelfile = inputfiles[0];
    	debugMessage("Input file: " + excelfile.getName());
    	
    	FileReader freader = new FileReader(excelfile);
    	StreamTokenizer tokenizer = new StreamTokenizer(freader);
    	
    	// Read in the width of the matrix
    	tokenizer.nextToken();
    	// The first token of each header pair is the label; only the second, numeric token is
    	// kept.
    	tokenizer.nextToken();
    	debugMessage("Grid width: " + tokenizer.nval);
    	// The cast truncates toward zero, so a width of 3.9 gives 3.
    	int width = (int)tokenizer.nval;
    	
    	// Read in the height of the matrix
    	tokenizer.nextToken();
    	tokenizer.nextToken();
    	debugMessage("Grid height: " + tokenizer.nval);
    	int height = (int)tokenizer.nval;
    	
    	NodeGrid grid = new NodeGrid(width, height);
    	
    	double connectvalue;
    	
    	/*
    	 *  Collect the rightward connections of each row (remember that
    	 *  the last element in the row wraps around to the first element
    	 *  in the row).
    	 */
    	debugMessage("**Adding rightward connections**");
    	// Values are consumed strictly in file order: height rows of width values for rightward
    	// links, the same count for downward and wrap links, then one value per node. A 3x3 grid
    	// therefore takes 9 + 9 + 9 tokens after the header.
    	for (int rowNum = 0; rowNum < height; rowNum++) {
    		// Ask for all of the nodes in the current row.
    		for (int colNum = 0; colNum < width - 1; colNum++) {
    			// Collect the rightward connections only
	    		tokenizer.nextToken();
	    		
	    		debugMessage("At row " + rowNum + 
	    				" column " + colNum);  
	    		debugMessage("Current matrix value: " + tokenizer.nval);
	    			
	    		// make sure that the resistances are stored as conductances
	    		connectvalue = adjustValue(tokenizer.nval);
	    		
	    		grid.connectNodes(rowNum, colNum, rowNum, colNum + 1, connectvalue);
    		}
    		
    		// Wrap the connection around in each of the rows.
    		tokenizer.nextToken();
    		debugMessage("At row " + rowNum + " column " + (width - 1));
    		debugMessage("Current matrix value: " + tokenizer.nval);
			connectvalue = adjustValue(tokenizer.nval);
    		// The last value of each row links the last column back to column 0, so every row
    		// forms a ring.
    		grid.connectNodes(rowNum, width - 1, rowNum, 0, connectvalue);
    	}   	    	
    	
    	/*
    	 *  Collect the downward connections 
    	 */
    	debugMessage("**Adding downward connections**");
    	// The last row is left out here; its downward links wrap to row 0 in the next loop.
    	for (int rowNum = 0; rowNum < height - 1; rowNum++) {
    		for (int colNum = 0; colNum < width; colNum++) {
    			tokenizer.nextToken();
	    		debugMessage("At row " + rowNum + 
	    				" column " + colNum);
	    		debugMessage("Current matrix value: " + tokenizer.nval);
	    		
	    		connectvalue = adjustValue(tokenizer.nval);
	    		grid.connectNodes(rowNum, colNum, rowNum + 1, colNum, connectvalue);
    		}
    	}
    	
    	/*
    	 * Wrap the last row's connections around to the first row.
    	 */
    	for (int colNum = 0; colNum < width; colNum++) {
    		tokenizer.nextToken();
    		debugMessage("At row " + (height - 1) + " column " + colNum);
    		debugMessage("Current matrix value: " + tokenizer.nval);
    		
    		connectvalue = adjustValue(tokenizer.nval);
    		// Links the bottom row to the top row in the same column, closing each column into a
    		// ring.
    		grid.connectNodes(height - 1, colNum, 0, colNum, connectvalue);
    	}
    	
    	/*
    	 *  Specifies the points of interest.  Cells holding the noData
    	 *  value are skipped.
    	 */
    	debugMessage("**Adding points of interest**");
    	for (int rowNum = 0; rowNum < height; rowNum++) {
    		for (int colNum = 0; colNum < width; colNum++) {
    			tokenizer.nextToken();
    			// This is an exact double comparison: only cells equal to Parameters.noData at the
    			// time of reading are skipped.
    			if (tokenizer.nval != Parameters.noData) {
    				debugMessage("At row " + rowNum + " column " + colNum);
    				debugMessage("Point ID: " + tokenizer.nval);
					try {
						// The ID is truncated to an int, so 4.7 is stored as 4.
						grid.addPtOfInterest(rowNum, colNum, (int)tokenizer.nval);
					} catch (InvalidPointException e) {
						// Any handler result other than 1 skips this point and keeps reading.
						if (Parameters.pointErrorHandler != null) {
							// a handler result of 1 aborts reading
							if(Parameters.pointErrorHandler.handleError(e.getMessage()) == 1)
								return null;
						} else {
							// Without a handler the error is printed and reading continues.
							System.err.println(e.getMessage());
						}
					}
    			}
    		}
    	}
    	
    	debugMessage("Grid construction complete.");
    	// null is returned only when the point handler aborts.
    	return grid;
    }
    
	/**
	 * @param value - the value read in from the Excel text file
	 * @return the adjusted inverse value or infinity value,
	 * depending if the user is using resistances or conductances
	 */
	private double adjustValue(double value) {
		// In conductance mode values pass through unchanged.
		if (Parameters.conductance == false) {
			/*	
			 * Convert the resistance to a conductance: a zero resistance
			 * becomes infinite conductance, an infinite resistance becomes
			 * zero conductance, anything else is inverted.
			 */
			if (value == 0) {
				// A zero resistance is a short circuit, stored as the infinity marker.
				value = Parameters.infinity;
			} else if (value >= Parameters.infinity) {
				// A resistance at or above the infinity marker is an open link, stored as 0.
				value = 0;
			} else { 
				// Inverts the resistance, so 4 becomes 0.25.
				value = Math.pow(value, -1);
			}
			
		}
		return value;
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
