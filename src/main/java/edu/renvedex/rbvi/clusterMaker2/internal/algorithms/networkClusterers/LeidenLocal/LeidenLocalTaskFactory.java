/*
 * Registers the local Leiden clusterer as a network-type algorithm with no visualizer. It keeps
 * one context for its whole life, so settings persist from one run to the next. Each
 * createTaskIterator call wraps a new LeidenLocalCluster built on that context.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.LeidenLocal;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.AbstractClusterTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterViz;

import java.util.Collections;
import java.util.List;

import org.cytoscape.work.TaskIterator;

public class LeidenLocalTaskFactory extends AbstractClusterTaskFactory {
	/**
	 * Shared by every task this factory creates, so each run starts from the previous run's
	 * settings.
	 */
	private final LeidenLocalContext context = new LeidenLocalContext();

	public LeidenLocalTaskFactory(ClusterManager clusterManager) {
		super(clusterManager);
	}

	@Override
	public String getName() {
		return LeidenLocalCluster.NAME;
	}

	@Override
	public String getShortName() {
		return LeidenLocalCluster.SHORTNAME;
	}

	@Override
	public String getLongDescription() {
		return "The Leiden algorithm finds communities in a network.  It is "+
		       "similar to the Louvain algorithm, but it is faster, finds "+
			   "better communities, and guarantees that they are connected.  "+
			   "This version runs in Cytoscape and doesn't need a server.<br/>"+
			   "<br/>"+
			   "See Traag, V. A., Waltman, L., & van Eck, N. J. (2019). "+
			   "From Louvain to Leiden: guaranteeing well-connected communities. "+
			   "Scientific reports, 9(1), 5233. http://dx.doi.org/10.1038/s41598-019-41695-z";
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
		return new TaskIterator(new LeidenLocalCluster(context, clusterManager));
	}
}
