/*
 * What the algorithms ask of the app: the network to work on and the host's services.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.api;

import org.cytoscape.model.CyNetwork;

public interface ClusterManager {
	CyNetwork getNetwork();
	<S> S getService(Class<S> serviceClass);
}
