/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work;

/** Runs every task of an iterator in turn on the calling thread, tasks inserted on the way included. */
public class SynchronousTaskManager {
	private final TaskMonitor monitor;

	public SynchronousTaskManager(TaskMonitor monitor) {
		this.monitor = monitor;
	}

	public void execute(TaskIterator iterator) {
		while (iterator.hasNext()) {
			try {
				iterator.next().run(monitor);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
