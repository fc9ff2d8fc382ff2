/*
 * Builds the tree of a dendrogram from tree rows "node id, left id, right id, correlation". A child
 * id that names no tree row is a leaf, the row of that name in the rows' headers.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview.dendroview;

import edu.renvedex.rbvi.clusterMaker2.internal.treeview.HeaderInfo;
import edu.renvedex.rbvi.clusterMaker2.internal.treeview.TreeDrawerNode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeDrawer {
	private final TreeDrawerNode root;

	public TreeDrawer(HeaderInfo rows, List<String[]> treeRows) {
		Map<String, String[]> byId = new LinkedHashMap<>();
		Set<String> children = new HashSet<>();
		for (String[] row : treeRows) {
			byId.put(row[0], row);
			children.add(row[1]);
			children.add(row[2]);
		}
		String rootId = null;
		for (String id : byId.keySet())
			if (!children.contains(id))
				rootId = id;
		root = rootId == null ? null : build(rootId, byId, rows);
	}

	private static TreeDrawerNode build(String id, Map<String, String[]> byId, HeaderInfo rows) {
		String[] row = byId.get(id);
		if (row == null) {
			int index = rows.getHeaderIndex(id);
			if (index < 0)
				throw new IllegalArgumentException("The tree names " + id + ", which isn't a row");
			return new TreeDrawerNode(id, index);
		}
		return new TreeDrawerNode(id, Double.parseDouble(row[3]), build(row[1], byId, rows), build(row[2], byId, rows));
	}

	public TreeDrawerNode getRootNode() {
		return root;
	}
}
