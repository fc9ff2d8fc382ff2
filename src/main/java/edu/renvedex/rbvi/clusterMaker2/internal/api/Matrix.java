/*
 * A matrix of doubles read by row and column; a missing value reads as NaN.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.api;

public interface Matrix {
	int nRows();
	int nColumns();
	double doubleValue(int row, int column);
	boolean hasValue(int row, int column);
}
