/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work.util;

import java.util.ArrayList;
import java.util.List;

/** A list of choices of which any number are selected, none at first. */
public class ListMultipleSelection<T> {
	private final List<T> values;
	private final List<T> selected = new ArrayList<>();

	public ListMultipleSelection(List<T> values) {
		this.values = new ArrayList<>(values);
	}

	public List<T> getPossibleValues() {
		return values;
	}

	public List<T> getSelectedValues() {
		return new ArrayList<>(selected);
	}

	public void setSelectedValues(List<T> values) {
		if (!this.values.containsAll(values))
			throw new IllegalArgumentException(values + " are not all among the choices");
		selected.clear();
		selected.addAll(values);
	}
}
