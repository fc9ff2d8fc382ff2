/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work;

import java.util.List;

public interface ObservableTask extends Task {
	<R> R getResults(Class<? extends R> type);
	List<Class<?>> getResultClasses();
}
