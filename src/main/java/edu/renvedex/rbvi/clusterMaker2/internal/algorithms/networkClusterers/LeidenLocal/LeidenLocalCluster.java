/*
 * Runs Leiden community detection on the nodes of one network: either all nodes or only the
 * selected ones. makeLeiden turns those nodes into positions 0..n-1 and keeps the usable edges as
 * parallel source, target and weight arrays for RunLeiden. run then turns the membership array
 * that comes back into NodeClusters. After that it replaces the network's old groups, stores the
 * results, and can queue a new network view. The network Tunable may be set by a command after
 * construction, so both the constructor and run fall back to the manager's current network and
 * pass it on to the shared context. cancel only sets a flag, which RunLeiden polls through a
 * supplier and run checks again afterward.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.LeidenLocal;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.AbstractClusterResults;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.NodeCluster;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.AbstractNetworkClusterer;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.ui.NewNetworkView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cytoscape.model.CyEdge;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.model.CyTableUtil;
import org.cytoscape.work.ContainsTunables;
import org.cytoscape.work.ProvidesTitle;
import org.cytoscape.work.Task;
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.Tunable;

public class LeidenLocalCluster extends AbstractNetworkClusterer {
	public static final String NAME = "Leiden Clusterer";
	public static final String SHORTNAME = "leidenlocal";
	public static final String GROUP_ATTRIBUTE = "__LeidenLocalGroups.SUID";

	@Tunable(description = "Network to cluster", context="nogui")
	public CyNetwork network = null;

	@ContainsTunables
	public LeidenLocalContext context = null;

	public LeidenLocalCluster(LeidenLocalContext context, ClusterManager clusterManager) {
		super(clusterManager);
		this.context = context;

		// If we haven't had our network set by the command, default to the one we're using
		if (network == null)
			network = clusterManager.getNetwork();

		context.setNetwork(network);
	}

	@Override
	public String getShortName() {
		return SHORTNAME;
	}

	@ProvidesTitle
	@Override
	public String getName() {
		return "Leiden Clusterer";
	}

	@Override
	public void run(TaskMonitor taskMonitor) {
		taskMonitor.setTitle("Performing Leiden clustering");

		monitor = taskMonitor;

		// If we haven't had our network set by the command, default to the one we're using
		if (network == null)
			network = clusterManager.getNetwork();

		context.setNetwork(network);

		// Resets NodeCluster's shared state before any clusters are built for this run.
		NodeCluster.init();

		clusterAttributeName = context.getClusterAttribute();
		createGroups = context.advancedAttributes.createGroups;

		// Rejects the settings before any work is done. Zero is allowed for resolution and beta,
		// but n_iterations must be at least 1.
		if (context.resolution_parameter < 0.0 || context.beta < 0.0 || context.n_iterations < 1)
			throw new IllegalArgumentException("The resolution and beta can't be negative,"
			                                   + " and there must be at least 1 iteration");

		List<CyNode> nodes = context.selectedOnly
		                   ? CyTableUtil.getNodesInState(network, CyNetwork.SELECTED, true)
		                   : network.getNodeList();

		if (nodes.isEmpty())
			throw new IllegalArgumentException("There aren't any nodes to cluster");

		RunLeiden leiden = makeLeiden(nodes);

		monitor.showMessage(TaskMonitor.Level.INFO, "Clustering...");

		// Element i of membership is the community number of nodes.get(i). A null result or a
		// cancel ends the run with no groups or results written.
		int[] membership = leiden.run(context.n_iterations);
		if (membership == null || canceled)
			return;

		List<NodeCluster> clusters = new ArrayList<>();
		// Community numbers are used directly as list indexes, so the list grows to the largest
		// number plus one. For example, membership {0,2,0} gives three clusters: cluster 0 holds
		// two nodes, cluster 2 holds one, and cluster 1 stays empty. Any empty gaps are included
		// in the count reported below.
		for (int i = 0; i < membership.length; i++) {
			while (clusters.size() <= membership[i])
				clusters.add(new NodeCluster());

			clusters.get(membership[i]).add(nodes.get(i));
		}

		monitor.showMessage(TaskMonitor.Level.INFO,
		        String.format("Found %d clusters after %d iterations.  The modularity is %.4f",
				              clusters.size(), leiden.getIterations(),
							  leiden.getModularity(membership)));

		// Create the params string
		params = new ArrayList<String>(Arrays.asList("dataAttribute="+context.getattribute().getSelectedValue(),
																								 "objective_function="+context.objective_function.getSelectedValue(),
																								 "resolution_parameter="+context.resolution_parameter,
																								 "beta="+context.beta,
																								 "n_iterations="+context.n_iterations,
																							   "seed="+context.seed));

		// Remove the previous groups
		removeGroups(network, GROUP_ATTRIBUTE);
		// The old groups are removed first, so groups from a previous run under the same attribute
		// don't remain beside the new ones.
		createGroups(network, clusters, GROUP_ATTRIBUTE);

		// Set up the results
		results = new AbstractClusterResults(network, clusters);
		monitor.showMessage(TaskMonitor.Level.INFO, "Leiden results:\n" + results.toString());

		// The view task is inserted after this one, so it runs only once the groups and results
		// above exist.
		if (context.vizProperties.showUI) {
			taskMonitor.showMessage(TaskMonitor.Level.INFO, "Creating network");
			insertTasksAfterCurrentTask(new NewNetworkView(network, clusterManager, true,
				context.vizProperties.restoreEdges, !context.selectedOnly));
		}
	}

	/**
	 * Builds the graph input for RunLeiden. A node's position in nodes becomes its index, which
	 * matches how run reads membership back.
	 */
	private RunLeiden makeLeiden(List<CyNode> nodes) {
		Map<CyNode,Integer> indices = new HashMap<>();
		for (CyNode node : nodes)
			indices.put(node, indices.size());

		String attribute = context.getattribute().getSelectedValue();
		// Weights are read only when an attribute is selected and it names an existing edge
		// column. Otherwise every edge gets weight 1.0.
		boolean weighted = attribute != null && network.getDefaultEdgeTable().getColumn(attribute) != null;

		List<CyEdge> edges = network.getEdgeList();
		int[] sources = new int[edges.size()];
		int[] targets = new int[edges.size()];
		double[] weights = new double[edges.size()];
		int count = 0;
		int unused = 0;

		for (CyEdge edge : edges) {
			Integer source = indices.get(edge.getSource());
			Integer target = indices.get(edge.getTarget());
			// Skips edges that have an endpoint outside the node list, which happens with
			// selectedOnly. These skipped edges are not counted in unused.
			if (source == null || target == null)
				continue;

			double weight = 1.0;
			if (weighted) {
				Object value = network.getRow(edge).getRaw(attribute);
				// A missing or non-numeric value becomes 0.0, so the edge is then dropped by the
				// check below.
				weight = value instanceof Number ? ((Number)value).doubleValue() : 0.0;
			}

			// For example, with 5 edges, 2 leaving the selection and 1 with weight 0, count ends
			// at 2 and unused at 1.
			if (!(weight > 0.0) || Double.isInfinite(weight)) {
				unused++;
				continue;
			}

			sources[count] = source;
			targets[count] = target;
			// The arrays were sized for every edge, so only the first count entries are filled.
			// The copies in the return statement trim them to that length.
			weights[count++] = weight;
		}

		if (unused > 0)
			monitor.showMessage(TaskMonitor.Level.WARN,
					            unused + " edges weren't used because they don't have a positive weight");

		// There is no partial run: a network whose edges were all dropped fails here instead of
		// reaching RunLeiden.
		if (count == 0)
			throw new IllegalArgumentException("There aren't any edges to use");


		// The boolean is true for modularity and false for CPM. The lambda lets RunLeiden see a
		// cancel made while it is running.
		return new RunLeiden(nodes.size(), Arrays.copyOf(sources, count), Arrays.copyOf(targets, count),
				Arrays.copyOf(weights, count), "modularity".equals(context.objective_function.getSelectedValue()),
				context.resolution_parameter, context.beta, context.seed, () -> canceled);
	}

	@Override
  public void cancel() {
    // Only sets the flag. The running task stops where RunLeiden or run next checks it.
    canceled = true;
  }
}
