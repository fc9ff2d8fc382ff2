/*
 * Holds a column-stochastic matrix in sparse column form and steps it through Markov clustering.
 * create loads and normalizes each input column. iterate builds the next matrix by squaring this
 * one column by column, then inflating and pruning the entries. getResidual and getComponents read
 * the result. Each column is filled in its own parallel task, and that task writes only its own
 * slot in the shared arrays.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.MCL;

import edu.renvedex.rbvi.clusterMaker2.internal.api.Matrix;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

class MCLMatrix {
	private final int size;
	/**
	 * For each column, the ascending row indices of its nonzero entries; values holds the matching
	 * entries and residuals the column's residual.
	 */
	private final int[][] rows;
	private final double[][] values;
	private final double[] residuals;

	private MCLMatrix(int size) {
		this.size = size;
		this.rows = new int[size][];
		this.values = new double[size][];
		this.residuals = new double[size];
	}

	static MCLMatrix create(Matrix matrix) {
		MCLMatrix mcl = new MCLMatrix(matrix.nColumns());
		IntStream.range(0, mcl.size).parallel().forEach(j -> {
			double[] column = new double[mcl.size];
			double sum = 0;
			for (int i = 0; i < mcl.size; i++) {
				double value = matrix.doubleValue(i, j);
				if (!Double.isNaN(value)) {
					column[i] = value;
					sum += value;
				}
			}
			mcl.setColumn(j, column, sum);
		});
		return mcl;
	}

	MCLMatrix iterate(double inflationParameter, double threshold, BooleanSupplier canceled) {
		MCLMatrix next = new MCLMatrix(size);
		IntStream.range(0, size).parallel().forEach(j -> {
			if (canceled.getAsBoolean())
				return;
			double[] y = new double[size];
			// Expansion: column j of the squared matrix is the sum of each column k weighted by
			// entry (k, j).
			for (int index = 0; index < rows[j].length; index++)
				addColumn(y, rows[j][index], values[j][index]);
			double sum = 0;
			for (double val : y)
				sum += val;
			double total = 0;
			for (int i = 0; i < size; i++) {
				if (y[i] == 0D)
					continue;
				// Inflation on the normalized entry; a result not above threshold, NaN included,
				// is pruned to zero.
				double result = Math.pow(sum == 0D ? y[i] : y[i] / sum, inflationParameter);
				if (!(result > threshold))
					result = 0D;
				y[i] = result;
				total += result;
			}
			next.setColumn(j, y, total);
		});
		return next;
	}

	private void addColumn(double[] y, int column, double factor) {
		int[] rows = this.rows[column];
		double[] values = this.values[column];
		// A column with no zeros is dense: its rows are 0 to size-1, so positions match row
		// indices directly.
		if (values.length == size) {
			for (int j = 0; j < size; j++)
				y[j] += factor * values[j];
		} else {
			for (int index = 0; index < rows.length; index++)
				y[rows[index]] += factor * values[index];
		}
	}

	private void setColumn(int column, double[] y, double sum) {
		// An all-zero column becomes a self-loop, so an isolated node gets 1 on its diagonal.
		if (sum == 0D) {
			y[column] = 1D;
			sum = 1D;
		}
		int nnz = 0;
		for (double val : y) {
			if (val != 0D)
				nnz++;
		}
		int[] rows = new int[nnz];
		double[] values = new double[nnz];
		double total = 0;
		double total2 = 0;
		int index = 0;
		for (int i = 0; i < size; i++) {
			if (y[i] == 0D)
				continue;
			double value = y[i] / sum;
			rows[index] = i;
			values[index++] = value;
			total += value;
			total2 += value * value;
		}
		this.rows[column] = rows;
		this.values[column] = values;
		// Residual: sum of the column minus the sum of its squares
		this.residuals[column] = total - total2;
	}

	double getValue(int i, int j) {
		// Relies on rows[j] being ascending, which setColumn guarantees by scanning i upward.
		int index = Arrays.binarySearch(rows[j], i);
		return index < 0 ? 0D : values[j][index];
	}

	double getResidual() {
		// Takes the largest column residual, clamped at zero. A column [0.5, 0.5] gives 1 - 0.5 =
		// 0.5, and a single 1 gives 0.
		return Math.max(0D, Arrays.stream(residuals).max().orElse(0D));
	}

	int[] getComponents() {
		int[] connectivity = new int[size];
		for (int j = 0; j < size; j++)
			connectivity[j] = j;
		// Each nonzero (i, j) joins i and j, and the smaller root becomes the parent.
		for (int j = 0; j < size; j++)
			for (int i : rows[j]) {
				int a = find(connectivity, i);
				int b = find(connectivity, j);
				connectivity[Math.max(a, b)] = Math.min(a, b);
			}
		// Flattens the lookup so each entry holds its final root, which is the smallest index in
		// its component.
		for (int i = 0; i < size; i++)
			connectivity[i] = find(connectivity, i);
		return connectivity;
	}

	// Union-find root lookup with path halving
	private static int find(int[] lookup, int node) {
		while (lookup[node] != node) {
			lookup[node] = lookup[lookup[node]];
			node = lookup[node];
		}
		return node;
	}
}
