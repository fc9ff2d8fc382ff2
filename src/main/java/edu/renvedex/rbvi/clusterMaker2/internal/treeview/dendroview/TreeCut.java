/*
 * Cuts a drawn tree at a height and turns the branches below the cut into colored, labeled groups,
 * notifying observers after each change. treeChanged must run first: it records every node's color
 * and builds the sorted split heights that setHeight, setGroupCount and setAutomatic choose cut
 * heights from. Each of those ends in update, which restores the recorded colors, collects the
 * branches below the height and recolors each one. Custom labels are kept by node id across cuts,
 * and save and restore turn the height and labels into strings.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview.dendroview;

import edu.renvedex.rbvi.clusterMaker2.internal.treeview.TreeDrawerNode;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

class TreeCut extends Observable {

	/**
	 * One branch below the cut; its index range covers the leaf rows under the node, both ends
	 * inclusive, so a branch over rows 4..7 has size 4.
	 */
	static class Group {

		private final TreeDrawerNode node;
		private final Color color;
		private final String label;

		private Group(TreeDrawerNode node, Color color, String label) {
			this.node = node;
			this.color = color;
			this.label = label;
		}

		String getId() { return node.getId(); }
		Color getColor() { return color; }
		String getLabel() { return label; }

		int getMinIndex() { return (int)node.getMinIndex(); }
		int getMaxIndex() { return (int)node.getMaxIndex(); }

		int getSize() { return getMaxIndex() - getMinIndex() + 1; }
	}

	private static final double LEAF_HEIGHT = 1;

	private static final Color[] COLORS = new Color[] {
		new Color(0x1F77B4), new Color(0xE08214), new Color(0x2CA02C), new Color(0x9467BD),
		new Color(0x8C564B), new Color(0x17A2B8), new Color(0xD65FAE), new Color(0x8A8A1A)};

	private final TreeDrawer drawer;

	private TreeDrawerNode root = null;
	/**
	 * Colors every node had when treeChanged ran, so update can undo the previous cut before
	 * coloring the next one.
	 */
	private final Map<TreeDrawerNode,Color> originalColors = new HashMap<TreeDrawerNode,Color>();
	private double[] splits = new double[0];
	/**
	 * Null means no cut is applied and groups is empty.
	 */
	private Double height = null;
	private List<Group> groups = Collections.emptyList();
	private final Map<String,String> labels = new HashMap<String,String>();

	TreeCut(TreeDrawer drawer) {
		this.drawer = drawer;
	}

	void treeChanged() {
		root = drawer.getRootNode();
		originalColors.clear();
		labels.clear();
		final List<Double> heights = new ArrayList<Double>();
		if (root != null && !root.isLeaf()) {
			final Deque<TreeDrawerNode> remaining = new ArrayDeque<TreeDrawerNode>();
			final Map<TreeDrawerNode,Double> splitAt = new HashMap<TreeDrawerNode,Double>();
			remaining.push(root);
			while (!remaining.isEmpty()) {
				final TreeDrawerNode node = remaining.pop();
				originalColors.put(node, node.getColor());
				if (node.isLeaf())
					continue;
				double split = node.getCorr();
				// Raising a child's split to its parent's keeps heights non-decreasing from the
				// root down, so the root holds splits[0] and a cut just above k splits yields k +
				// 1 groups.
				if (node != root)
					split = Math.max(split, splitAt.get(node.getParent()));
				splitAt.put(node, split);
				heights.add(split);
				remaining.push(node.getLeft());
				remaining.push(node.getRight());
			}
		}
		splits = heights.stream().mapToDouble(Double::doubleValue).sorted().toArray();
		height = null;
		update();
	}

	boolean canCut() {
		// Needs at least one split, and the smallest one, the root's, must lie below the leaf
		// height of 1.
		return splits.length > 0 && splits[0] < LEAF_HEIGHT;
	}

	Double getHeight() { return height; }

	List<Group> getGroups() { return groups; }

	void setHeight(double newHeight) {
		if (!canCut())
			return;
		// Clamped to just above the root's split, so the root is always divided, and to at most 1.
		height = Math.min(Math.max(newHeight, Math.nextUp(splits[0])), LEAF_HEIGHT);
		update();
	}

	void clear() {
		height = null;
		update();
	}

	int getMaxGroups() {
		return splits.length + 1;
	}

	void setGroupCount(int count) {
		if (!canCut())
			return;
		if (count < 2) {
			clear();
			return;
		}
		count = Math.min(count, getMaxGroups());
		// Searches in the direction of the change first, then the other way; with splits 0.2, 0.5,
		// 0.5, 0.8 and two groups, asking for 3 finds 3 impossible and moves up to 4.
		final int step = count < groups.size() ? -1 : 1;
		int possible = findPossible(count, step);
		if (possible < 0)
			possible = findPossible(count, -step);
		setHeight(heightFor(possible));
	}

	void setAutomatic() {
		if (!canCut())
			return;
		// Tries counts only up to sqrt(n + 1) + 2 and never past n, so splits[count - 1] exists.
		final int limit = Math.min(splits.length, (int)Math.sqrt(splits.length + 1) + 2);
		int best = -1;
		double bestRatio = 0;
		for (int count = 2; count <= limit; count++) {
			if (!isPossible(count))
				continue;
			// Compares the gap up to the leaf height above the cut with the gap below it; with the
			// splits above, count 2 gives 0.8 / 0.5 = 1.6 and count 4 gives 0.5 / 0.2 = 2.5, so
			// four groups win.
			final double ratio = (1 - splits[count - 2]) / Math.max(1 - splits[count - 1], 1e-12);
			if (ratio > bestRatio) {
				bestRatio = ratio;
				best = count;
			}
		}
		if (best < 0)
			best = findPossible(2, 1);
		setHeight(heightFor(best));
	}

	void setLabel(String id, String label) {
		// A null or blank label drops the custom one, and the group falls back to its positional
		// name.
		if (label == null || label.trim().isEmpty())
			labels.remove(id);
		else
			labels.put(id, label.trim());
		update();
	}

	Map<String,String> getLabels() {
		return Collections.unmodifiableMap(labels);
	}

	/**
	 * The first entry is the height, then one id, tab, label line per custom label; nothing is
	 * saved while no cut is applied.
	 */
	List<String> save() {
		final List<String> saved = new ArrayList<String>();
		if (height == null) {
			return saved;
		}
		saved.add(height.toString());
		for (Map.Entry<String,String> label : labels.entrySet()) {
			saved.add(label.getKey() + "\t" + label.getValue());
		}
		return saved;
	}

	void restore(List<String> saved) {
		if (saved == null || saved.isEmpty() || !canCut()) {
			return;
		}
		final double newHeight;
		try {
			newHeight = Double.parseDouble(saved.get(0));
		} catch (NumberFormatException e) {
			return;
		}
		// Lines without a tab are ignored, and restored labels are added to the current ones
		// rather than replacing them.
		for (String label : saved.subList(1, saved.size())) {
			final String[] parts = label.split("\t", 2);
			if (parts.length == 2) {
				labels.put(parts[0], parts[1]);
			}
		}
		setHeight(newHeight);
	}

	private double heightOfSplit(int i) {
		// Past the last split, the next boundary is the leaf height 1.
		return i < splits.length ? splits[i] : LEAF_HEIGHT;
	}

	// count groups need a height above count - 1 splits and at or below the next one,
	// so the two splits around that height must differ
	private boolean isPossible(int count) {
		return splits[count - 2] < heightOfSplit(count - 1);
	}

	private int findPossible(int count, int step) {
		while (count >= 2 && count <= getMaxGroups()) {
			if (isPossible(count))
				return count;
			count += step;
		}
		return -1;
	}

	// the midpoint between the splits around count groups, or the upper split if no
	// value lies strictly between them
	private double heightFor(int count) {
		final double above = splits[count - 2];
		final double below = heightOfSplit(count - 1);
		final double middle = (above + below) / 2;
		// For example, 0.2 and 0.5 give 0.35.
		return middle > above ? middle : below;
	}

	private void update() {
		// Nodes outside every new group go back to their original colors.
		for (Map.Entry<TreeDrawerNode,Color> entry : originalColors.entrySet()) {
			entry.getKey().setColor(entry.getValue());
		}
		groups = new ArrayList<Group>();
		if (height != null) {
			final List<TreeDrawerNode> branches = new ArrayList<TreeDrawerNode>();
			final Deque<TreeDrawerNode> remaining = new ArrayDeque<TreeDrawerNode>();
			remaining.push(root);
			while (!remaining.isEmpty()) {
				final TreeDrawerNode node = remaining.pop();
				// The descent stops at a leaf or at the first node whose own correlation reaches
				// the height.
				if (node.isLeaf() || node.getCorr() >= height) {
					branches.add(node);
				} else {
					remaining.push(node.getLeft());
					remaining.push(node.getRight());
				}
			}
			// Sorting by first row makes colors and default names follow top-to-bottom order; the
			// palette repeats after eight groups.
			branches.sort((a, b) -> Double.compare(a.getMinIndex(), b.getMinIndex()));
			for (TreeDrawerNode branch : branches) {
				final Color color = COLORS[groups.size() % COLORS.length];
				final String label = labels.getOrDefault(branch.getId(),
				                                         "Group " + (groups.size() + 1));
				groups.add(new Group(branch, color, label));
				colorBranch(branch, color);
			}
		}
		// Observers are notified even when nothing is cut, so views can hide.
		setChanged();
		notifyObservers();
	}

	private static void colorBranch(TreeDrawerNode branch, Color color) {
		final Deque<TreeDrawerNode> remaining = new ArrayDeque<TreeDrawerNode>(Arrays.asList(branch));
		while (!remaining.isEmpty()) {
			final TreeDrawerNode node = remaining.pop();
			node.setColor(color);
			if (!node.isLeaf()) {
				remaining.push(node.getLeft());
				remaining.push(node.getRight());
			}
		}
	}
}
