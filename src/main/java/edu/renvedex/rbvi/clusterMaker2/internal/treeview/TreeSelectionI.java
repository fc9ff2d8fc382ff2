/*
 * The rows and tree node selected in a dendrogram, observed by the views that mark them.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview;

import java.util.Observer;

public interface TreeSelectionI {
	void deselectAllIndexes();
	void selectIndexRange(int min, int max);
	boolean isIndexSelected(int index);
	void setSelectedNode(String id);
	String getSelectedNode();
	void addObserver(Observer observer);
	void notifyObservers();
}
