/*
 * The numeric node columns of a network offered as a Tunable list, of which the user selects those
 * to use. Pointing it at another network rebuilds the choices and keeps the selected columns that
 * are still offered.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.attributeClusterers;

import edu.renvedex.rbvi.clusterMaker2.internal.utils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

import org.cytoscape.model.CyNetwork;
import org.cytoscape.work.Tunable;
import org.cytoscape.work.util.ListMultipleSelection;

public class AttributeList {
	@Tunable(description = "Node attributes", groups = {"Source for array data"},
	         params = "displayState=uncollapsed", gravity = 60.0)
	public ListMultipleSelection<String> nodeAttributeList;

	public AttributeList(CyNetwork network) {
		setNetwork(network);
	}

	public void setNetwork(CyNetwork network) {
		List<String> columns = network == null ? new ArrayList<>() : ModelUtils.getNumericColumns(network.getDefaultNodeTable());
		List<String> kept = nodeAttributeList == null ? new ArrayList<>() : nodeAttributeList.getSelectedValues();
		kept.retainAll(columns);
		nodeAttributeList = new ListMultipleSelection<>(columns);
		nodeAttributeList.setSelectedValues(kept);
	}

	public List<String> getNodeAttributeList() {
		return nodeAttributeList.getSelectedValues();
	}
}
