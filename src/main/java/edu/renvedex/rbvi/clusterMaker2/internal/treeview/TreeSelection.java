/*
 * Keeps the selected rows and node; notifyObservers tells the observers of every change since the
 * last call.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview;

import java.util.BitSet;
import java.util.Observable;

public class TreeSelection extends Observable implements TreeSelectionI {
	private final BitSet selected = new BitSet();
	private String selectedNode = null;

	public void deselectAllIndexes() {
		selected.clear();
		setChanged();
	}

	public void selectIndexRange(int min, int max) {
		selected.set(min, max + 1);
		setChanged();
	}

	public boolean isIndexSelected(int index) {
		return selected.get(index);
	}

	public void setSelectedNode(String id) {
		selectedNode = id;
		setChanged();
	}

	public String getSelectedNode() {
		return selectedNode;
	}
}
