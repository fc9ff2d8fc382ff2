/*
 * Helpers for reading and writing network, node and edge columns.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.utils;

import java.util.ArrayList;
import java.util.List;

import org.cytoscape.model.CyColumn;
import org.cytoscape.model.CyIdentifiable;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.model.CyRow;
import org.cytoscape.model.CyTable;
import org.cytoscape.work.util.ListSingleSelection;

public class ModelUtils {
	public static final String NONEATTRIBUTE = "--None--";

	/**
	 * "--None--" and the network's numeric edge columns, keeping the previous choice while it is
	 * still offered.
	 */
	public static ListSingleSelection<String> updateEdgeAttributeList(CyNetwork network,
	                                                                  ListSingleSelection<String> previous) {
		List<String> names = new ArrayList<>();
		names.add(NONEATTRIBUTE);
		if (network != null)
			names.addAll(getNumericColumns(network.getDefaultEdgeTable()));
		ListSingleSelection<String> result = new ListSingleSelection<>(names);
		if (previous != null && names.contains(previous.getSelectedValue()))
			result.setSelectedValue(previous.getSelectedValue());
		return result;
	}

	/**
	 * The names of the table's Integer, Long and Double columns, SUID left out.
	 */
	public static List<String> getNumericColumns(CyTable table) {
		List<String> names = new ArrayList<>();
		for (CyColumn column : table.getColumns())
			if (Number.class.isAssignableFrom(column.getType()) && !column.getName().equals(CyIdentifiable.SUID))
				names.add(column.getName());
		return names;
	}

	public static String getName(CyNetwork network, CyNode node) {
		return network.getRow(node).get(CyNetwork.NAME, String.class);
	}

	public static String getNodeName(CyNetwork network, CyNode node) {
		return getName(network, node);
	}

	/**
	 * Sets a value in the entry's LOCAL_ATTRS row, first creating the column (a list column of
	 * elementType when type is List) if it is missing.
	 */
	public static void createAndSetLocal(CyNetwork network, CyIdentifiable entry, String column, Object value,
	                                     Class<?> type, Class<?> elementType) {
		CyRow row = network.getRow(entry, CyNetwork.LOCAL_ATTRS);
		CyTable table = row.getTable();
		if (table.getColumn(column) == null) {
			if (List.class.equals(type))
				table.createListColumn(column, elementType, false);
			else
				table.createColumn(column, type, false);
		}
		row.set(column, value);
	}

	public static boolean hasAttributeLocal(CyNetwork network, CyIdentifiable entry, String column) {
		CyRow row = network.getRow(entry, CyNetwork.LOCAL_ATTRS);
		return row.getTable().getColumn(column) != null && row.isSet(column);
	}
}
