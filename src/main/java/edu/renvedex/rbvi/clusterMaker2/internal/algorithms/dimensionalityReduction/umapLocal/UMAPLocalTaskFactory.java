/*
 * Registers local UMAP as a dimensionality reduction with no visualizer. It keeps one context for
 * its whole life, so settings persist from one run to the next, and each createTaskIterator call
 * wraps a new UMAPLocal built on that context.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.dimensionalityReduction.umapLocal;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.AbstractClusterTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterViz;

import java.util.Collections;
import java.util.List;

import org.cytoscape.work.TaskIterator;

public class UMAPLocalTaskFactory extends AbstractClusterTaskFactory {
	private final UMAPLocalContext context = new UMAPLocalContext();

	public UMAPLocalTaskFactory(ClusterManager clusterManager) {
		super(clusterManager);
	}

	@Override
	public String getName() {
		return UMAPLocal.NAME;
	}

	@Override
	public String getShortName() {
		return UMAPLocal.SHORTNAME;
	}

	@Override
	public String getLongDescription() {
		return "UMAP places the nodes in two dimensions so that nodes with similar values in the "+
		       "selected numeric columns end up close together.  This version runs in Cytoscape "+
		       "and doesn't need a server.";
	}

	@Override
	public ClusterViz getVisualizer() {
		return null;
	}

	@Override
	public List<ClusterTaskFactory.ClusterType> getTypeList() {
		return Collections.singletonList(ClusterTaskFactory.ClusterType.DIMRED);
	}

	public TaskIterator createTaskIterator() {
		return new TaskIterator(new UMAPLocal(context, clusterManager));
	}
}
