/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.model;

import java.util.List;

public interface CyRow {
	<T> T get(String column, Class<? extends T> type);
	<T> List<T> getList(String column, Class<T> elementType);
	<T> void set(String column, T value);
	Object getRaw(String column);
	boolean isSet(String column);
	CyTable getTable();
}
