/*
 * A dense CyMatrix: NaN marks a missing value, and row i keeps its node.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.matrix;

import edu.renvedex.rbvi.clusterMaker2.internal.api.CyMatrix;

import java.util.Arrays;
import java.util.List;

import org.cytoscape.model.CyNode;

/**
 * Keeps values row by row in a double[][], where NaN marks a missing value, with a node and a
 * label for each row and a label for each column. The constructor fills every cell with NaN.
 * initialize swaps in copies of the given rows, and copy builds a matrix with its own arrays from
 * it.
 */
public class LargeMatrix implements CyMatrix {
	private final CyNode[] rowNodes;
	private final String[] rowLabels;
	private String[] columnLabels;
	private double[][] values;

	public LargeMatrix(List<CyNode> rowNodes, int columns) {
		this.rowNodes = rowNodes.toArray(new CyNode[0]);
		this.rowLabels = new String[this.rowNodes.length];
		this.columnLabels = new String[columns];
		this.values = new double[this.rowNodes.length][columns];
		// A cell that is never set stays NaN, so hasValue reports it as missing, as MCL's edge
		// matrix expects.
		for (double[] row : values)
			Arrays.fill(row, Double.NaN);
	}

	public int nRows() { return values.length; }
	public int nColumns() { return columnLabels.length; }
	public double doubleValue(int row, int column) { return values[row][column]; }
	public boolean hasValue(int row, int column) { return !Double.isNaN(values[row][column]); }
	public CyNode getRowNode(int row) { return rowNodes[row]; }
	public void setValue(int row, int column, double value) { values[row][column] = value; }
	public void setRowLabel(int row, String label) { rowLabels[row] = label; }
	public void setColumnLabel(int column, String label) { columnLabels[column] = label; }

	/**
	 * Arrays.copyOf cuts or pads each row to columns, padding with 0.0 rather than NaN. Column
	 * labels are resized the same way. rowNodes and rowLabels keep their constructor length.
	 */
	public void initialize(int rows, int columns, double[][] values) {
		this.values = new double[rows][];
		for (int row = 0; row < rows; row++)
			this.values[row] = Arrays.copyOf(values[row], columns);
		this.columnLabels = Arrays.copyOf(columnLabels, columns);
	}

	public CyMatrix copy() {
		LargeMatrix copy = new LargeMatrix(Arrays.asList(rowNodes), nColumns());
		copy.initialize(nRows(), nColumns(), values);
		System.arraycopy(rowLabels, 0, copy.rowLabels, 0, rowLabels.length);
		// initialize only resized the copy's still-empty labels, so the source's labels are cloned
		// in afterwards.
		copy.columnLabels = columnLabels.clone();
		return copy;
	}

	public String printMatrix() {
		StringBuilder text = new StringBuilder();
		for (String label : columnLabels)
			text.append('\t').append(label);
		for (int row = 0; row < nRows(); row++) {
			text.append('\n').append(rowLabels[row]);
			for (int column = 0; column < nColumns(); column++)
				text.append('\t').append(hasValue(row, column) ? String.format("%.4f", values[row][column]) : "");
		}
		return text.append('\n').toString();
	}

	public String printMatrixInfo() {
		int missing = 0;
		for (double[] row : values)
			for (double value : row)
				if (Double.isNaN(value))
					missing++;
		return nRows() + " rows by " + nColumns() + " columns, " + missing + " without a value";
	}
}
