/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A network of nodes and edges with a node, an edge and a network table keyed by SUID; the network
 * also has a LOCAL_ATTRS table of its own, while nodes and edges keep one table for both names.
 */
class SimpleNetwork implements CyNetwork {
	private final Long suid = SUIDFactory.getNextSUID();
	private final Set<CyNode> nodes = new LinkedHashSet<>();
	private final Set<CyEdge> edges = new LinkedHashSet<>();
	private final SimpleTable nodeTable = table(CyNetwork.SELECTED, Boolean.class);
	private final SimpleTable edgeTable = table(CyNetwork.SELECTED, Boolean.class);
	private final SimpleTable networkTable = table(null, null);
	private final SimpleTable localTable = table(null, null);

	private static final class Node implements CyNode {
		final Long suid = SUIDFactory.getNextSUID();
		public Long getSUID() { return suid; }
	}

	private static final class Edge implements CyEdge {
		final Long suid = SUIDFactory.getNextSUID();
		final CyNode source, target;
		Edge(CyNode source, CyNode target) { this.source = source; this.target = target; }
		public Long getSUID() { return suid; }
		public CyNode getSource() { return source; }
		public CyNode getTarget() { return target; }
	}

	private static SimpleTable table(String column, Class<?> type) {
		SimpleTable table = new SimpleTable();
		table.createColumn(CyIdentifiable.SUID, Long.class, true);
		table.createColumn(CyNetwork.NAME, String.class, false);
		if (column != null)
			table.createColumn(column, type, false);
		return table;
	}

	SimpleNetwork() {
		getRow(this).set(CyIdentifiable.SUID, suid);
		localTable.getRow(suid).set(CyIdentifiable.SUID, suid);
	}

	public Long getSUID() { return suid; }

	public CyNode addNode() {
		Node node = new Node();
		nodes.add(node);
		CyRow row = nodeTable.getRow(node.suid);
		row.set(CyIdentifiable.SUID, node.suid);
		row.set(CyNetwork.SELECTED, false);
		return node;
	}

	/**
	 * The directed flag is ignored, and this CyEdge has no isDirected, while Cytoscape records on
	 * each edge whether it is directed.
	 */
	public CyEdge addEdge(CyNode source, CyNode target, boolean directed) {
		if (!nodes.contains(source) || !nodes.contains(target))
			throw new IllegalArgumentException("Both ends of an edge must be in the network");
		Edge edge = new Edge(source, target);
		edges.add(edge);
		CyRow row = edgeTable.getRow(edge.suid);
		row.set(CyIdentifiable.SUID, edge.suid);
		row.set(CyNetwork.SELECTED, false);
		return edge;
	}

	public List<CyNode> getNodeList() { return new ArrayList<>(nodes); }
	public List<CyEdge> getEdgeList() { return new ArrayList<>(edges); }
	public CyTable getDefaultNodeTable() { return nodeTable; }
	public CyTable getDefaultEdgeTable() { return edgeTable; }
	public CyTable getDefaultNetworkTable() { return networkTable; }

	public CyRow getRow(CyIdentifiable entry) {
		return getRow(entry, CyNetwork.DEFAULT_ATTRS);
	}

	public CyRow getRow(CyIdentifiable entry, String namespace) {
		if (entry == this)
			return (CyNetwork.LOCAL_ATTRS.equals(namespace) ? localTable : networkTable).getRow(suid);
		// Nodes and edges ignore the namespace here, so LOCAL_ATTRS and DEFAULT_ATTRS reach the
		// same row; in Cytoscape a subnetwork's nodes and edges have separate local, shared and
		// default tables.
		if (nodes.contains(entry))
			return nodeTable.getRow(entry.getSUID());
		if (edges.contains(entry))
			return edgeTable.getRow(entry.getSUID());
		throw new IllegalArgumentException(entry + " is not in this network");
	}
}
