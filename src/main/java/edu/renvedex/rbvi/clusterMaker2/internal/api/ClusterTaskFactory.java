/*
 * An algorithm the app offers: its names, its kind and a task iterator that runs it.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.api;

import java.util.List;

import org.cytoscape.work.TaskIterator;

public interface ClusterTaskFactory {
	enum ClusterType { NETWORK, DIMRED }

	String getName();
	String getShortName();
	String getLongDescription();
	ClusterViz getVisualizer();
	List<ClusterType> getTypeList();
	TaskIterator createTaskIterator();
}
