/*
 * Runs UMAP as a Cytoscape task on the chosen numeric node columns of a network. The task reads
 * the columns into a matrix, with missing values set to 0, and can standardize them. It passes the
 * data to RunUMAP and stores the two-column embedding as a matrix labelled X and Y. getResults
 * then offers that result as text, as a node-to-point map, or as the matrix itself, and cancel()
 * sets the flag that RunUMAP polls.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.dimensionalityReduction.umapLocal;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.matrix.CyMatrixFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.AbstractNetworkClusterer;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.api.CyMatrix;
import edu.renvedex.rbvi.clusterMaker2.internal.ui.ScatterPlotDialog;
import edu.renvedex.rbvi.clusterMaker2.internal.utils.ModelUtils;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.work.ContainsTunables;
import org.cytoscape.work.ObservableTask;
import org.cytoscape.work.ProvidesTitle;
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.Tunable;

public class UMAPLocal extends AbstractNetworkClusterer implements ObservableTask {
	public static final String NAME = "UMAP";
	public static final String SHORTNAME = "umaplocal";

	@Tunable(description = "Network to use",
					 longDescription =
						"Specifies a network by name, or by SUID if the prefix ```SUID:``` is used. "+
						"The keyword ```CURRENT```, or a blank value can also be used to specify the "+
						"current network.",
					exampleStringValue="current", context="nogui")
	public CyNetwork network = null;

	@ContainsTunables
	public UMAPLocalContext context = null;

	private CyMatrix result = null;

	public UMAPLocal(UMAPLocalContext context, ClusterManager manager) {
		super(manager);
		// Save our context
		this.context = context;

		if (network == null) {
			// Use the current one
			network = clusterManager.getNetwork();
		}

		context.setNetwork(network);
	}

	public String getShortName() { return SHORTNAME; }

	@ProvidesTitle
	public String getName() { return NAME; }

	public void run(TaskMonitor monitor) {
		monitor.setTitle("Running UMAP");
		this.monitor = monitor;

		// Get the network
		if (network == null)
			network = clusterManager.getNetwork();
		context.setNetwork(network);

		// Get the selected columns
		List<String> columns = context.attributeList.getNodeAttributeList();
		if (columns == null || columns.isEmpty())
			throw new IllegalArgumentException("No node columns are selected");

		// Check if we have selected nodes we should be using
		if (context.selectedOnly && network.getDefaultNodeTable().countMatchingRows(CyNetwork.SELECTED,true) == 0)
			throw new IllegalArgumentException("No nodes are selected");

		// At least 2 neighbors are required because RunUMAP keeps neighbors - 1 other rows per
		// point; 0 epochs selects RunUMAP's default.
		if (context.n_neighbors < 2 || context.n_epochs < 0 || context.min_dist < 0 || context.min_dist > 1)
			throw new IllegalArgumentException("There must be at least 2 neighbors, the minimum distance must be from 0 to 1, and the number of epochs can't be negative");

		var names = columns.stream().map(column -> "node." + column).toArray(String[]::new);
		var matrix = CyMatrixFactory.makeLargeMatrix(network, names, context.selectedOnly, context.ignoreMissing, false, false);
		if (matrix == null || matrix.nRows() < 3)
			throw new IllegalArgumentException("At least 3 nodes need to have values for all of the columns");

		double[][] data = new double[matrix.nRows()][matrix.nColumns()];
		for (int row = 0; row < data.length; row++)
			for (int column = 0; column < data[row].length; column++)
				data[row][column] = matrix.hasValue(row, column) ? matrix.doubleValue(row, column) : 0;

		if (context.scale)
			scaleColumns(data);

		var embedding = new RunUMAP(data, context.n_neighbors, context.min_dist, context.metric.getSelectedValue(),
		                            context.n_epochs, context.seed, () -> canceled, monitor::setProgress).run();
		if (embedding == null) {
			monitor.setStatusMessage("Cancelled by user");
			return;
		}

		// The embedding rows follow the matrix row order, and getResults looks up each row's node
		// on this object.
		this.result = matrix.copy();
		this.result.initialize(embedding.length, embedding[0].length, embedding);
		this.result.setColumnLabel(0, "X");
		this.result.setColumnLabel(1, "Y");
		if (context.showScatterPlot)
			SwingUtilities.invokeLater(() -> { new ScatterPlotDialog(clusterManager, "UMAP", monitor, this.result); } );
	}

	// Normalize columns to have zero mean and unit variance
	static void scaleColumns(double[][] data) {
		for (int column = 0; column < data[0].length; column++) {
			double mean = 0;
			for (double[] row : data) mean += row[column] / data.length;
			double deviation = 0;
			for (double[] row : data) deviation += (row[column] - mean) * (row[column] - mean) / data.length;
			deviation = Math.sqrt(deviation);
			// Population variance is used; a near-constant column gets infinite deviation, so all
			// its values become 0. For example, a column of all 5s has mean 5 and deviation 0, so
			// every entry becomes 0.
			if (deviation <= 1E-12 * Math.abs(mean)) deviation = Double.POSITIVE_INFINITY;
			for (double[] row : data) row[column] = (row[column] - mean) / deviation;
		}
	}

	public void cancel() {
		canceled = true;
	}

	public List<Class<?>> getResultClasses() {
		return Arrays.asList(String.class, Map.class, CyMatrix.class);
	}

	/**
	 * Before a successful run, String requests get "No results" and all others get null. The
	 * String form first labels rows with node names; any type other than String or Map returns the
	 * matrix.
	 */
	public <R> R getResults(Class<? extends R> type) {
		if (result == null) return type.equals(String.class) ? (R)"No results" : null;

		if (type.equals(String.class)) {
			for (int row = 0; row < result.nRows(); row++)
				result.setRowLabel(row, ModelUtils.getName(network, result.getRowNode(row)));
			return (R) result.printMatrix();
		}

		if (type.equals(Map.class)) {
			Map<CyNode, Point2D> points = new HashMap<>();
			for (int row = 0; row < result.nRows(); row++)
				points.put(result.getRowNode(row), new Point2D.Double(result.doubleValue(row, 0), result.doubleValue(row, 1)));
			return (R)points;
		}

		return (R)result;
	}
}
