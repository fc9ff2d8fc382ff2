/*
 * Maps row indexes to pixels and back for rows of one height, telling its observers when the
 * height changes.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview.dendroview;

import java.util.Observable;

public class MapContainer extends Observable {
	private int rowHeight;

	public MapContainer(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public int getIndex(int pixel) {
		return Math.floorDiv(pixel, rowHeight);
	}

	public int getPixel(int index) {
		return index * rowHeight;
	}

	public void setRowHeight(int height) {
		if (height == rowHeight)
			return;
		rowHeight = height;
		setChanged();
		notifyObservers();
	}
}
