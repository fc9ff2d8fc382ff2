/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.group;

import java.util.List;

import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.model.SUIDFactory;

/** A named set of nodes of one network; the host would draw it as a group node. */
public final class CyGroup {
	private final Long suid = SUIDFactory.getNextSUID();
	private final CyNetwork network;
	private final List<CyNode> nodes;

	CyGroup(CyNetwork network, List<CyNode> nodes) {
		this.network = network;
		this.nodes = List.copyOf(nodes);
	}

	public Long getSUID() { return suid; }
	public CyNetwork getNetwork() { return network; }
	public List<CyNode> getNodeList() { return nodes; }
}
