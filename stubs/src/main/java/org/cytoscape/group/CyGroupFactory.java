/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.group;

import java.util.List;

import org.cytoscape.model.CyEdge;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;

public class CyGroupFactory {
	private final CyGroupManager manager;

	public CyGroupFactory(CyGroupManager manager) {
		this.manager = manager;
	}

	/** Makes a group of the nodes; with register, the manager keeps it. Edges stay in the network. */
	public CyGroup createGroup(CyNetwork network, List<CyNode> nodes, List<CyEdge> edges, boolean register) {
		CyGroup group = new CyGroup(network, nodes);
		if (register)
			manager.addGroup(group);
		return group;
	}
}
