/*
 * A view that shows an algorithm's results; no algorithm here offers one.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.api;

public interface ClusterViz {
}
