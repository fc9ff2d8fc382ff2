/*
 * A matrix whose rows stand for network nodes, with row and column labels for printing.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.api;

import org.cytoscape.model.CyNode;

public interface CyMatrix extends Matrix {
	CyNode getRowNode(int row);
	void setValue(int row, int column, double value);
	void setRowLabel(int row, String label);
	void setColumnLabel(int column, String label);
	/**
	 * Replaces the values with a rows by columns array; the row nodes stay.
	 */
	void initialize(int rows, int columns, double[][] values);
	CyMatrix copy();
	String printMatrix();
	String printMatrixInfo();
}
