/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work;

public abstract class AbstractTask implements Task {
	/** Set by the TaskIterator that holds this task. */
	TaskIterator taskIterator;
	protected volatile boolean cancelled = false;

	/** Queues the tasks to run right after this one, in the given order. */
	protected final void insertTasksAfterCurrentTask(Task... tasks) {
		taskIterator.insertTasksAfter(this, tasks);
	}

	public void cancel() {
		cancelled = true;
	}
}
