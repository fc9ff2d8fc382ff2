/*
 * Settings shared by the network clusterers: the node column that receives each node's cluster
 * number, and whether a group is made for each cluster.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms;

import org.cytoscape.work.Tunable;

public class AdvancedProperties {
	@Tunable(description = "Cluster attribute", groups = {"Advanced"}, gravity = 100.0)
	public String clusterAttribute;

	@Tunable(description = "Create groups from clusters", groups = {"Advanced"}, gravity = 101.0)
	public boolean createGroups;

	public AdvancedProperties(String defaultAttribute, boolean createGroups) {
		this.clusterAttribute = defaultAttribute;
		this.createGroups = createGroups;
	}
}
