/*
 * Summarizes a clustering: how many clusters, and their average, largest and smallest sizes.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms;

import java.util.List;

import org.cytoscape.model.CyNetwork;

/**
 * Reports, through toString, how many clusters a list holds and their average, largest and
 * smallest sizes; the network argument is not kept.
 */
public class AbstractClusterResults {
	private final List<NodeCluster> clusters;

	public AbstractClusterResults(CyNetwork network, List<NodeCluster> clusters) {
		this.clusters = clusters;
	}

	@Override
	public String toString() {
		// Starting smallest at MAX_VALUE lets the first size replace it, while an empty list
		// reports 0.
		int total = 0, largest = 0, smallest = clusters.isEmpty() ? 0 : Integer.MAX_VALUE;
		for (NodeCluster cluster : clusters) {
			total += cluster.size();
			largest = Math.max(largest, cluster.size());
			smallest = Math.min(smallest, cluster.size());
		}
		// Sizes 3, 5 and 4 give 12 / 3 = 4.00; an empty list gives 0 instead of dividing by zero.
		double average = clusters.isEmpty() ? 0 : (double) total / clusters.size();
		return String.format("  Clusters: %d%n  Average size: %.2f%n  Maximum size: %d%n  Minimum size: %d",
		                     clusters.size(), average, largest, smallest);
	}
}
