/*
 * Base of the network clustering tasks. createGroups writes each node's cluster number into the
 * node column clusterAttributeName, notes that column on the network for NewNetworkView, and with
 * createGroups set makes one host group per non-empty cluster, keeping the groups' SUIDs in a list
 * on the network; removeGroups destroys the groups such a list names.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.AbstractClusterResults;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.NodeCluster;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.utils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

import org.cytoscape.group.CyGroup;
import org.cytoscape.group.CyGroupFactory;
import org.cytoscape.group.CyGroupManager;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.model.CyTable;
import org.cytoscape.work.AbstractTask;
import org.cytoscape.work.TaskMonitor;

public abstract class AbstractNetworkClusterer extends AbstractTask {
	/**
	 * Network column naming the node column that holds the latest cluster numbers.
	 */
	public static final String CLUSTER_ATTRIBUTE = "__clusterAttribute";

	protected final ClusterManager clusterManager;
	protected TaskMonitor monitor;
	protected volatile boolean canceled = false;
	protected String clusterAttributeName;
	protected boolean createGroups;
	protected List<String> params;
	protected AbstractClusterResults results;

	public AbstractNetworkClusterer(ClusterManager clusterManager) {
		this.clusterManager = clusterManager;
	}

	public abstract String getShortName();

	public abstract String getName();

	protected void removeGroups(CyNetwork network, String groupAttribute) {
		if (!ModelUtils.hasAttributeLocal(network, network, groupAttribute))
			return;
		List<Long> suids = network.getRow(network, CyNetwork.LOCAL_ATTRS).getList(groupAttribute, Long.class);
		CyGroupManager groupManager = clusterManager.getService(CyGroupManager.class);
		for (CyGroup group : groupManager.getGroupSet(network))
			if (suids.contains(group.getSUID()))
				groupManager.destroyGroup(group);
		network.getRow(network, CyNetwork.LOCAL_ATTRS).set(groupAttribute, null);
	}

	protected void createGroups(CyNetwork network, List<NodeCluster> clusters, String groupAttribute) {
		CyTable nodeTable = network.getDefaultNodeTable();
		if (nodeTable.getColumn(clusterAttributeName) == null)
			nodeTable.createColumn(clusterAttributeName, Integer.class, false);
		CyGroupFactory groupFactory = clusterManager.getService(CyGroupFactory.class);
		List<Long> groups = new ArrayList<>();
		for (NodeCluster cluster : clusters) {
			for (CyNode node : cluster)
				network.getRow(node).set(clusterAttributeName, cluster.getClusterNumber());
			if (createGroups && !cluster.isEmpty())
				groups.add(groupFactory.createGroup(network, cluster, null, true).getSUID());
		}
		ModelUtils.createAndSetLocal(network, network, CLUSTER_ATTRIBUTE, clusterAttributeName, String.class, null);
		if (createGroups)
			ModelUtils.createAndSetLocal(network, network, groupAttribute, groups, List.class, Long.class);
	}
}
