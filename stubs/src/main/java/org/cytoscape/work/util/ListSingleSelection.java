/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list of choices with one selected value, the first one until another is selected. */
public class ListSingleSelection<T> {
	private final List<T> values;
	private T selected;

	public ListSingleSelection(List<T> values) {
		this.values = new ArrayList<>(values);
		this.selected = values.isEmpty() ? null : values.get(0);
	}

	@SafeVarargs
	public ListSingleSelection(T... values) {
		this(Arrays.asList(values));
	}

	public List<T> getPossibleValues() {
		return values;
	}

	public T getSelectedValue() {
		return selected;
	}

	public void setSelectedValue(T value) {
		if (!values.contains(value))
			throw new IllegalArgumentException(value + " is not one of the choices");
		selected = value;
	}
}
