/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.model;

import java.util.List;

public interface CyNetwork extends CyIdentifiable {
	String NAME = "name";
	String SELECTED = "selected";
	String DEFAULT_ATTRS = "DEFAULT_ATTRS";
	/** The network's own table of values kept on this network alone. */
	String LOCAL_ATTRS = "LOCAL_ATTRS";

	CyNode addNode();
	CyEdge addEdge(CyNode source, CyNode target, boolean directed);
	List<CyNode> getNodeList();
	List<CyEdge> getEdgeList();
	CyTable getDefaultNodeTable();
	CyTable getDefaultEdgeTable();
	CyTable getDefaultNetworkTable();
	CyRow getRow(CyIdentifiable entry);
	CyRow getRow(CyIdentifiable entry, String namespace);
}
