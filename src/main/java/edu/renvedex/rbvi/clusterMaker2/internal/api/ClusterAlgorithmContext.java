/*
 * Marks the settings object of a clustering algorithm.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.api;

public interface ClusterAlgorithmContext {
}
