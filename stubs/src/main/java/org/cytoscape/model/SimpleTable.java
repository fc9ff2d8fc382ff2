/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A table of typed columns, with one row per key made on first use. */
class SimpleTable implements CyTable {
	private final Map<String, Column> columns = new LinkedHashMap<>();
	private final Map<Object, Row> rows = new LinkedHashMap<>();

	private static final class Column implements CyColumn {
		final String name;
		final Class<?> type;
		final Class<?> elementType;
		final boolean immutable;

		Column(String name, Class<?> type, Class<?> elementType, boolean immutable) {
			this.name = name;
			this.type = type;
			this.elementType = elementType;
			this.immutable = immutable;
		}

		public String getName() { return name; }
		public Class<?> getType() { return type; }
		public boolean isImmutable() { return immutable; }
	}

	private final class Row implements CyRow {
		final Map<String, Object> values = new HashMap<>();

		public <T> T get(String column, Class<? extends T> type) {
			return type.cast(values.get(column));
		}

		@SuppressWarnings("unchecked")
		public <T> List<T> getList(String column, Class<T> elementType) {
			return (List<T>) values.get(column);
		}

		/**
		 * No event is fired when a value is set here, whereas Cytoscape tables report set values
		 * to listeners as a RowsSetEvent.
		 */
		public <T> void set(String name, T value) {
			Column column = columns.get(name);
			if (column == null)
				throw new IllegalArgumentException("No column " + name);
			if (value != null && !column.type.isInstance(value))
				throw new IllegalArgumentException(name + " holds " + column.type.getSimpleName()
				                                   + ", not " + value.getClass().getSimpleName());
			if (value instanceof List)
				for (Object element : (List<?>) value)
					if (!column.elementType.isInstance(element))
						throw new IllegalArgumentException(name + " holds lists of " + column.elementType.getSimpleName());
			values.put(name, value);
		}

		public Object getRaw(String column) {
			return values.get(column);
		}

		public boolean isSet(String column) {
			return values.get(column) != null;
		}

		public CyTable getTable() {
			return SimpleTable.this;
		}
	}

	public CyColumn getColumn(String name) {
		return columns.get(name);
	}

	public Collection<CyColumn> getColumns() {
		return List.copyOf(columns.values());
	}

	public <T> void createColumn(String name, Class<? extends T> type, boolean isImmutable) {
		add(new Column(name, type, null, isImmutable));
	}

	public <T> void createListColumn(String name, Class<T> elementType, boolean isImmutable) {
		add(new Column(name, List.class, elementType, isImmutable));
	}

	private void add(Column column) {
		if (columns.containsKey(column.name))
			throw new IllegalArgumentException("Column " + column.name + " already exists");
		columns.put(column.name, column);
	}

	public CyRow getRow(Object primaryKey) {
		return rows.computeIfAbsent(primaryKey, key -> new Row());
	}

	public int countMatchingRows(String column, Object value) {
		int count = 0;
		for (Row row : rows.values())
			if (Objects.equals(row.values.get(column), value))
				count++;
		return count;
	}
}
