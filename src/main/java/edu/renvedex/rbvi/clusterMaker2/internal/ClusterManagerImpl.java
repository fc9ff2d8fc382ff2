/*
 * The app's ClusterManager: the current network and the services come from the host.
 */
package edu.renvedex.rbvi.clusterMaker2.internal;

import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;

import org.cytoscape.application.CyApplicationManager;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.service.util.CyServiceRegistrar;

/**
 * Hands the app the host's current network and services through the CyServiceRegistrar it was
 * built with, caching nothing.
 */
public class ClusterManagerImpl implements ClusterManager {
	private final CyServiceRegistrar registrar;

	public ClusterManagerImpl(CyServiceRegistrar registrar) {
		this.registrar = registrar;
	}

	/**
	 * The application manager is looked up on every call, so the result follows whichever network
	 * is current at that moment.
	 */
	public CyNetwork getNetwork() {
		return registrar.getService(CyApplicationManager.class).getCurrentNetwork();
	}

	public <S> S getService(Class<S> serviceClass) {
		return registrar.getService(serviceClass);
	}
}
