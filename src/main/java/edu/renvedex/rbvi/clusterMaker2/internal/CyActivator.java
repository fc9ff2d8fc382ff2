/*
 * Starts the app: makes its ClusterManager and registers each algorithm's task factory with the
 * host.
 */
package edu.renvedex.rbvi.clusterMaker2.internal;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.dimensionalityReduction.umapLocal.UMAPLocalTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.LeidenLocal.LeidenLocalTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.MCL.MCLClusterTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterTaskFactory;

import java.util.Properties;

import org.cytoscape.service.util.CyServiceRegistrar;

/**
 * Makes one ClusterManager on the host's registrar and registers three task factories with it:
 * local Leiden, local UMAP and MCL. Each factory gets that same manager and is registered under
 * the ClusterTaskFactory interface with empty properties.
 */
public class CyActivator {
	public void start(CyServiceRegistrar registrar) {
		ClusterManager manager = new ClusterManagerImpl(registrar);
		// These factory instances are made once and live as long as the app, so the UMAP and MCL
		// factories keep their single context, and its settings, across runs.
		for (ClusterTaskFactory factory : new ClusterTaskFactory[] {
				new LeidenLocalTaskFactory(manager), new UMAPLocalTaskFactory(manager),
				new MCLClusterTaskFactory(manager)})
			registrar.registerService(factory, ClusterTaskFactory.class, new Properties());
	}
}
