/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.model;

import java.util.ArrayList;
import java.util.List;

public final class CyTableUtil {
	private CyTableUtil() {}

	/** The nodes whose boolean column holds the given state. */
	public static List<CyNode> getNodesInState(CyNetwork network, String column, boolean state) {
		List<CyNode> nodes = new ArrayList<>();
		for (CyNode node : network.getNodeList())
			if (Boolean.valueOf(state).equals(network.getRow(node).getRaw(column)))
				nodes.add(node);
		return nodes;
	}
}
