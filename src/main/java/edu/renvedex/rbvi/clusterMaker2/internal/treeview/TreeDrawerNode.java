/*
 * A node of a row tree. A leaf stands for one row and has correlation 1; an inner node joins two
 * children at its correlation and spans the rows of both. Each node keeps the color it is drawn in.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview;

import java.awt.Color;

public class TreeDrawerNode {
	private final String id;
	private final double corr;
	private final double minIndex, maxIndex;
	private final TreeDrawerNode left, right;
	private TreeDrawerNode parent = null;
	private Color color = Color.black;

	public TreeDrawerNode(String id, double index) {
		this.id = id;
		this.corr = 1.0;
		this.minIndex = index;
		this.maxIndex = index;
		this.left = null;
		this.right = null;
	}

	public TreeDrawerNode(String id, double corr, TreeDrawerNode left, TreeDrawerNode right) {
		this.id = id;
		this.corr = corr;
		this.left = left;
		this.right = right;
		left.parent = this;
		right.parent = this;
		this.minIndex = Math.min(left.minIndex, right.minIndex);
		this.maxIndex = Math.max(left.maxIndex, right.maxIndex);
	}

	public String getId() { return id; }
	public double getCorr() { return corr; }
	public double getMinIndex() { return minIndex; }
	public double getMaxIndex() { return maxIndex; }
	public boolean isLeaf() { return left == null; }
	public TreeDrawerNode getParent() { return parent; }
	public TreeDrawerNode getLeft() { return left; }
	public TreeDrawerNode getRight() { return right; }
	public Color getColor() { return color; }
	public void setColor(Color color) { this.color = color; }
}
