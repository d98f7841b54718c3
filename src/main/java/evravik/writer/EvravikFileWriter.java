package evravik.writer;

import evravik.matrixSolver.InterestPoint;
import evravik.matrixSolver.NodeGrid;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * EvravikFileWriter contains static methods for creating
 * tab delimited files containing Evravik output.
 * 
 */
public class EvravikFileWriter {
    
    /**
     * These are set by write before each helper runs; the helpers read them instead of taking
     * parameters.
     */
    private static FileWriter out;
    private static NodeGrid data;
    
    /**
     * Writes NodeGrid data to tab delimited
     * files in the specified folder or next to the specified file.
     * @param grid	The grid you wish to write to a file.
     * @param outputFile The name of the desired output file
     *  or, if  outputFile is a folder, the names of the three output 
     *  files will be resistance.txt, conductance.txt, and distance.txt
     * @throws IOException
     */
    public static void write(NodeGrid grid, File outputFile) throws IOException {
        
        String resistFile;
        String condFile;
        String distFile;
        if(outputFile.isDirectory()) {
            resistFile = "resistance.txt";
            condFile = "conductance.txt";
            distFile = "distance.txt";
        }
        else if(outputFile.getName().indexOf(".") != -1) {
            // Only the first dot gets the suffix: "out.txt" becomes "out_resistance.txt", and
            // "a.b.txt" becomes "a_resistance.b.txt".
            resistFile = outputFile.getName().replaceFirst("\\.", "_resistance\\.");
            condFile = outputFile.getName().replaceFirst("\\.", "_conductance\\.");
            distFile = outputFile.getName().replaceFirst("\\.", "_distance\\.");
        } else {
            // A name without a dot gets the suffix at the end, so "out" becomes "out_resistance".
            resistFile = outputFile.getName().concat("_resistance");
            condFile = outputFile.getName().concat("_conductance");
            distFile = outputFile.getName().concat("_distance");
        }
        
        // a folder receives the files itself, a file gets them next to it
        String outputDir = outputFile.isDirectory() ? outputFile.getPath() : outputFile.getParent();
        
        // The three files are written in this order, each closed before the next is opened.
        data = grid;
        // For a bare file name getParent is null, and new File(null, name) resolves against the
        // working directory.
        out = new FileWriter(new File(outputDir, resistFile));
        EvravikFileWriter.writeResistances();
        out.close();
        out = new FileWriter(new File(outputDir, condFile));
        EvravikFileWriter.writeConductances();
        out.close();
        out = new FileWriter(new File(outputDir, distFile));
        EvravikFileWriter.writeDistances();
        out.close();
    }
    
    /**
     * Formats resistances and writes resistances to a file.
     */
    private static void writeResistances() throws IOException {        
        
        // print out the ID headers
        int numOfPts = data.getNumOfPtsOfInterest();
        InterestPoint pt;
        
        // The leading tab leaves the corner cell empty so the IDs line up over the value columns.
        // With IDs 5 and 7 the header reads "\t5\t7\t"; every line ends with a tab.
        out.write("\t");
        for(int i =0; i < numOfPts; i++) {
            pt = data.getPtOfInterest(i);
            out.write(Integer.toString(pt.getId()));
            out.write("\t");
        }
        out.write("\n");
        
        // print out all the resistances
        for(int i =0; i < numOfPts; i++) {
            pt = data.getPtOfInterest(i);
            out.write(Integer.toString(pt.getId()));
            out.write("\t");
            for(int j =0; j < numOfPts; j++) {
                // Column j is the point at index j in the grid's list, matching the header order,
                // not a point ID.
                out.write(Double.toString(pt.getResistance(j)));
                out.write("\t");
            }
            out.write("\n");
        }
    }
    
    /**
     * Collects conductances and writes to a tabbed file.
     */
    private static void writeConductances() throws IOException {        
        
        // print out the ID headers
        int numOfPts = data.getNumOfPtsOfInterest();
        InterestPoint pt;
        
        // This uses the same layout as the resistance file; with no points only a tab and a
        // newline are written.
        out.write("\t");
        for(int i =0; i < numOfPts; i++) {
            pt = data.getPtOfInterest(i);
            out.write(Integer.toString(pt.getId()));
            out.write("\t");
        }
        out.write("\n");
        
        // print out all the conductances
        for(int i =0; i < numOfPts; i++) {
            pt = data.getPtOfInterest(i);
            out.write(Integer.toString(pt.getId()));
            out.write("\t");
            for(int j =0; j < numOfPts; j++) {
                out.write(Double.toString(pt.getConductance(j)));
                out.write("\t");
            }
            out.write("\n");
        }
    }
    
    
    /**
     * Collects distance data and writes to a tabbed file.
     */
    private static void writeDistances() throws IOException {        
        
        // print out the ID headers
        int numOfPts = data.getNumOfPtsOfInterest();
        InterestPoint pt;
        
        // This uses the same layout again, holding distances.
        out.write("\t");
        for(int i =0; i < numOfPts; i++) {
            pt = data.getPtOfInterest(i);
            out.write(Integer.toString(pt.getId()));
            out.write("\t");
        }
        out.write("\n");
        
        // print out all the distances
        for(int i =0; i < numOfPts; i++) {
            pt = data.getPtOfInterest(i);
            out.write(Integer.toString(pt.getId()));
            out.write("\t");
            for(int j =0; j < numOfPts; j++) {
                out.write(Double.toString(pt.getDistance(j)));
                out.write("\t");
            }
            out.write("\n");
        }
    }
}
