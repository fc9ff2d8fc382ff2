/*
 * Makes CyMatrix objects from a network: one row per node, and a column per node column or per
 * node.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.matrix;

import edu.renvedex.rbvi.clusterMaker2.internal.api.CyMatrix;

import java.util.ArrayList;
import java.util.List;

import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.model.CyTableUtil;

public class CyMatrixFactory {
	/**
	 * One row per node (only the selected ones when selectedOnly) and one column per name, "node."
	 * stripped to find the node column. A value that is missing or not a number is left without
	 * a value; with ignoreMissing a node that lacks any value is left out. The last two flags ask
	 * for a transposed or asymmetric form that no caller here uses, and are not read.
	 */
	public static CyMatrix makeLargeMatrix(CyNetwork network, String[] names, boolean selectedOnly,
	                                       boolean ignoreMissing, boolean transpose, boolean assymetric) {
		List<CyNode> nodes = selectedOnly ? CyTableUtil.getNodesInState(network, CyNetwork.SELECTED, true)
		                                  : network.getNodeList();
		List<CyNode> rows = new ArrayList<>();
		List<double[]> values = new ArrayList<>();
		for (CyNode node : nodes) {
			double[] row = new double[names.length];
			boolean missing = false;
			for (int column = 0; column < names.length; column++) {
				Object value = network.getRow(node).getRaw(names[column].replaceFirst("^node\\.", ""));
				row[column] = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
				missing |= Double.isNaN(row[column]);
			}
			if (ignoreMissing && missing)
				continue;
			rows.add(node);
			values.add(row);
		}
		LargeMatrix matrix = new LargeMatrix(rows, names.length);
		matrix.initialize(rows.size(), names.length, values.toArray(new double[0][]));
		for (int column = 0; column < names.length; column++)
			matrix.setColumnLabel(column, names[column]);
		return matrix;
	}

	/**
	 * A square matrix with row and column i standing for node i, no values set.
	 */
	public static CyMatrix makeNodeMatrix(List<CyNode> nodes) {
		return new LargeMatrix(nodes, nodes.size());
	}
}
