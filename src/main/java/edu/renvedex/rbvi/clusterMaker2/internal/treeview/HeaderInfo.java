/*
 * The headers of the rows of a dendrogram: header i belongs to row i, and its first field is the
 * row's name.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview;

public interface HeaderInfo {
	String[] getHeader(int i);
	int getNumHeaders();
	/**
	 * The row whose name this is, or -1.
	 */
	int getHeaderIndex(String name);
}
