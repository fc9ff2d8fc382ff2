/*
 * Base of the algorithms' task factories: each is given the app's ClusterManager.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms;

import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterTaskFactory;

public abstract class AbstractClusterTaskFactory implements ClusterTaskFactory {
	protected final ClusterManager clusterManager;

	public AbstractClusterTaskFactory(ClusterManager clusterManager) {
		this.clusterManager = clusterManager;
	}
}
