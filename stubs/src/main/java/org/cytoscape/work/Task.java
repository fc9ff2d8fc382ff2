/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work;

public interface Task {
	void run(TaskMonitor taskMonitor) throws Exception;
	void cancel();
}
