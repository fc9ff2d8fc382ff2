/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds tasks in run order and links each added AbstractTask here, so it can insert tasks after
 * itself.
 */
public final class TaskIterator {
	private final List<Task> tasks = new ArrayList<>();
	private int next = 0;

	public TaskIterator(Task... tasks) {
		insertAt(0, tasks);
	}

	public boolean hasNext() {
		return next < tasks.size();
	}

	public Task next() {
		return tasks.get(next++);
	}

	public void insertTasksAfter(Task task, Task... newTasks) {
		int index = tasks.indexOf(task);
		if (index < 0)
			throw new IllegalStateException("The task is not in this iterator");
		insertAt(index + 1, newTasks);
	}

	private void insertAt(int index, Task... newTasks) {
		tasks.addAll(index, Arrays.asList(newTasks));
		for (Task task : newTasks)
			if (task instanceof AbstractTask)
				((AbstractTask) task).taskIterator = this;
	}
}
