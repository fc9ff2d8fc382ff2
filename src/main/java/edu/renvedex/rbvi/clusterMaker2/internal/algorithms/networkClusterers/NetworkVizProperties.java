/*
 * Settings for showing a clustering as a new network.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers;

import org.cytoscape.work.Tunable;

/**
 * Nested into MCLContext through ContainsTunables. Gravity 150 and 151 place these options after
 * that context's own settings, whose gravity runs from 1 to 8.
 */
public class NetworkVizProperties {
	@Tunable(description = "Create new clustered network", groups = {"Visualization Options"}, gravity = 150.0)
	public boolean showUI = false;

	@Tunable(description = "Restore inter-cluster edges after layout", groups = {"Visualization Options"}, gravity = 151.0)
	public boolean restoreEdges = false;
}
