/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.model;

import java.util.Collection;

public interface CyTable {
	CyColumn getColumn(String name);
	Collection<CyColumn> getColumns();
	<T> void createColumn(String name, Class<? extends T> type, boolean isImmutable);
	<T> void createListColumn(String name, Class<T> elementType, boolean isImmutable);
	CyRow getRow(Object primaryKey);
	int countMatchingRows(String column, Object value);
}
