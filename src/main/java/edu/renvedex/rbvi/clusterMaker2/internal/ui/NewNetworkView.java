/*
 * Makes a new network of a clustered network's nodes, copying each node's name and cluster number,
 * with the edges inside clusters, or every edge between the copied nodes when restoreEdges is set,
 * and hands it to the host's network manager. The host would draw and lay it out; nothing is drawn
 * here.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.ui;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.AbstractNetworkClusterer;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.utils.ModelUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cytoscape.model.CyEdge;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNetworkFactory;
import org.cytoscape.model.CyNetworkManager;
import org.cytoscape.model.CyNode;
import org.cytoscape.model.CyTableUtil;
import org.cytoscape.work.AbstractTask;
import org.cytoscape.work.TaskMonitor;

public class NewNetworkView extends AbstractTask {
	private final CyNetwork network;
	private final ClusterManager manager;
	private final boolean checkAvailability;
	private final boolean restoreEdges;
	private final boolean allNodes;

	/**
	 * @param checkAvailability fail when the network holds no clustering
	 * @param allNodes          copy every node; otherwise only the selected ones
	 */
	public NewNetworkView(CyNetwork network, ClusterManager manager, boolean checkAvailability,
	                      boolean restoreEdges, boolean allNodes) {
		this.network = network;
		this.manager = manager;
		this.checkAvailability = checkAvailability;
		this.restoreEdges = restoreEdges;
		this.allNodes = allNodes;
	}

	public void run(TaskMonitor monitor) {
		monitor.setTitle("Creating the clustered network");
		String attribute = ModelUtils.hasAttributeLocal(network, network, AbstractNetworkClusterer.CLUSTER_ATTRIBUTE)
		                 ? network.getRow(network, CyNetwork.LOCAL_ATTRS).get(AbstractNetworkClusterer.CLUSTER_ATTRIBUTE, String.class)
		                 : null;
		if (checkAvailability && attribute == null)
			throw new IllegalStateException("This network hasn't been clustered");

		CyNetwork clustered = manager.getService(CyNetworkFactory.class).createNetwork();
		String name = network.getRow(network).get(CyNetwork.NAME, String.class) + "--clustered";
		clustered.getRow(clustered).set(CyNetwork.NAME, name);
		if (attribute != null)
			clustered.getDefaultNodeTable().createColumn(attribute, Integer.class, false);

		List<CyNode> nodes = allNodes ? network.getNodeList() : CyTableUtil.getNodesInState(network, CyNetwork.SELECTED, true);
		Map<CyNode, CyNode> copies = new HashMap<>();
		Map<CyNode, Integer> clusters = new HashMap<>();
		for (CyNode node : nodes) {
			CyNode copy = clustered.addNode();
			copies.put(node, copy);
			clustered.getRow(copy).set(CyNetwork.NAME, ModelUtils.getNodeName(network, node));
			if (attribute != null) {
				clusters.put(node, network.getRow(node).get(attribute, Integer.class));
				clustered.getRow(copy).set(attribute, clusters.get(node));
			}
		}
		for (CyEdge edge : network.getEdgeList()) {
			CyNode source = copies.get(edge.getSource()), target = copies.get(edge.getTarget());
			Integer cluster = clusters.get(edge.getSource());
			if (source != null && target != null
			    && (restoreEdges || cluster != null && cluster.equals(clusters.get(edge.getTarget()))))
				clustered.addEdge(source, target, false);
		}
		manager.getService(CyNetworkManager.class).addNetwork(clustered);
		monitor.showMessage(TaskMonitor.Level.INFO, "Created network " + name + " with " + clustered.getNodeList().size()
		                    + " nodes and " + clustered.getEdgeList().size() + " edges");
	}
}
