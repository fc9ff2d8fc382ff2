/*
 * Registers the MCL clusterer as a network-type algorithm with no visualizer. It keeps
 * one context for its whole life, so settings persist from one run to the next. Each
 * createTaskIterator call wraps a new MCLCluster built on that context.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.MCL;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.AbstractClusterTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterViz;

import java.util.Collections;
import java.util.List;

import org.cytoscape.work.TaskIterator;

public class MCLClusterTaskFactory extends AbstractClusterTaskFactory {
	/**
	 * Shared by every task this factory creates, so each run starts from the previous run's
	 * settings.
	 */
	private final MCLContext context = new MCLContext();

	public MCLClusterTaskFactory(ClusterManager clusterManager) {
		super(clusterManager);
	}

	@Override
	public String getName() {
		return MCLCluster.NAME;
	}

	@Override
	public String getShortName() {
		return MCLCluster.SHORTNAME;
	}

	@Override
	public String getLongDescription() {
		return "MCL, the Markov cluster algorithm, finds clusters by simulating flow in the "+
		       "network: flow is spread along the edges and then strengthened where it is already "+
		       "strong, until the network falls apart into clusters.<br/>"+
		       "<br/>"+
		       "See van Dongen, S. (2000). Graph Clustering by Flow Simulation. PhD thesis, "+
		       "University of Utrecht.";
	}

	@Override
	public ClusterViz getVisualizer() {
		// Returning null means no visualizer is offered for this algorithm.
		return null;
	}

	@Override
	public List<ClusterTaskFactory.ClusterType> getTypeList() {
		// Lists only NETWORK as this algorithm's type.
		return Collections.singletonList(ClusterTaskFactory.ClusterType.NETWORK);
	}

	public TaskIterator createTaskIterator() {
		// A new cluster task each time. Its constructor points the shared context at the manager's
		// current network.
		return new TaskIterator(new MCLCluster(context, clusterManager));
	}
}
