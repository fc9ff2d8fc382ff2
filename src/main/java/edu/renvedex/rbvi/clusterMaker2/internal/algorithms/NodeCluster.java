/*
 * The nodes of one cluster and the cluster's number. Each new cluster takes the next number from
 * a shared counter, which init sets back to 0 before a run, so the k-th cluster made gets k.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms;

import java.util.ArrayList;
import java.util.Collection;

import org.cytoscape.model.CyNode;

public class NodeCluster extends ArrayList<CyNode> {
	private static int clusterCount = 0;
	private int clusterNumber;

	public static synchronized void init() {
		clusterCount = 0;
	}

	private static synchronized int next() {
		return clusterCount++;
	}

	public NodeCluster() {
		clusterNumber = next();
	}

	public NodeCluster(Collection<CyNode> nodes) {
		super(nodes);
		clusterNumber = next();
	}

	public int getClusterNumber() {
		return clusterNumber;
	}

	public void setClusterNumber(int clusterNumber) {
		this.clusterNumber = clusterNumber;
	}
}
