/*
 * Runs Markov clustering on the nodes of one network, all of them or only the selected ones. run
 * builds a node-by-node matrix of the chosen edge weights, in both directions, and hands it to
 * RunMCL. The clusters that come back are written as LeidenLocalCluster writes its own: cluster
 * numbers, groups, results and, when asked, a new network. cancel reaches the running RunMCL.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.MCL;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.AbstractClusterResults;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.NodeCluster;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.matrix.CyMatrixFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.AbstractNetworkClusterer;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.api.CyMatrix;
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
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.Tunable;

public class MCLCluster extends AbstractNetworkClusterer {
	public static final String NAME = "MCL Cluster";
	public static final String SHORTNAME = "mcl";
	public static final String GROUP_ATTRIBUTE = "__MCLGroups.SUID";

	@Tunable(description = "Network to cluster", context="nogui")
	public CyNetwork network = null;

	@ContainsTunables
	public MCLContext context = null;

	private volatile RunMCL runMCL = null;

	public MCLCluster(MCLContext context, ClusterManager clusterManager) {
		super(clusterManager);
		this.context = context;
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
		return NAME;
	}

	@Override
	public void run(TaskMonitor taskMonitor) {
		taskMonitor.setTitle("Performing MCL cluster");
		monitor = taskMonitor;
		if (network == null)
			network = clusterManager.getNetwork();
		context.setNetwork(network);

		NodeCluster.init();
		clusterAttributeName = context.getClusterAttribute();
		createGroups = context.advancedAttributes.createGroups;

		List<CyNode> nodes = context.selectedOnly
		                   ? CyTableUtil.getNodesInState(network, CyNetwork.SELECTED, true)
		                   : network.getNodeList();
		runMCL = new RunMCL(makeMatrix(nodes), context.inflation_parameter, context.iterations,
		                    context.clusteringThresh, context.maxResidual, context.maxThreads,
		                    context.forceDecliningResidual, monitor);
		List<NodeCluster> clusters = runMCL.run(network, monitor);
		if (clusters == null || canceled)
			return;

		params = new ArrayList<String>(Arrays.asList("dataAttribute="+context.getattribute().getSelectedValue(),
		                                             "inflation_parameter="+context.inflation_parameter,
		                                             "iterations="+context.iterations,
		                                             "clusteringThresh="+context.clusteringThresh,
		                                             "maxResidual="+context.maxResidual,
		                                             "forceDecliningResidual="+context.forceDecliningResidual));

		removeGroups(network, GROUP_ATTRIBUTE);
		createGroups(network, clusters, GROUP_ATTRIBUTE);

		results = new AbstractClusterResults(network, clusters);
		monitor.showMessage(TaskMonitor.Level.INFO, "MCL results:\n" + results.toString());

		if (context.vizProperties.showUI) {
			taskMonitor.showMessage(TaskMonitor.Level.INFO, "Creating network");
			insertTasksAfterCurrentTask(new NewNetworkView(network, clusterManager, true,
				context.vizProperties.restoreEdges, !context.selectedOnly));
		}
	}

	/**
	 * Row and column i stand for nodes.get(i). An edge leaving the node list or without a positive
	 * weight is left out; every edge weighs 1 when no edge column is chosen.
	 */
	private CyMatrix makeMatrix(List<CyNode> nodes) {
		Map<CyNode,Integer> indices = new HashMap<>();
		for (CyNode node : nodes)
			indices.put(node, indices.size());
		String attribute = context.getattribute().getSelectedValue();
		boolean weighted = attribute != null && network.getDefaultEdgeTable().getColumn(attribute) != null;
		CyMatrix matrix = CyMatrixFactory.makeNodeMatrix(nodes);
		for (CyEdge edge : network.getEdgeList()) {
			Integer source = indices.get(edge.getSource());
			Integer target = indices.get(edge.getTarget());
			Object value = weighted ? network.getRow(edge).getRaw(attribute) : 1.0;
			double weight = value instanceof Number ? ((Number)value).doubleValue() : 0.0;
			if (source == null || target == null || !(weight > 0.0))
				continue;
			matrix.setValue(source, target, weight);
			matrix.setValue(target, source, weight);
		}
		// Each node also links to itself with its strongest weight, as MCL needs: without these
		// loops the flow swaps back and forth between neighbours instead of settling.
		for (int i = 0; i < nodes.size(); i++) {
			double strongest = 0.0;
			for (int j = 0; j < nodes.size(); j++)
				if (matrix.hasValue(j, i))
					strongest = Math.max(strongest, matrix.doubleValue(j, i));
			if (strongest > 0.0)
				matrix.setValue(i, i, strongest);
		}
		return matrix;
	}

	@Override
	public void cancel() {
		canceled = true;
		RunMCL running = runMCL;
		if (running != null)
			running.cancel();
	}
}
