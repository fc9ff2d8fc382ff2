/*
 * Makes Barnes-Hut t-SNE gradients: the attraction is summed over P exactly as onProcessors sums
 * it, while the repulsion and the kernel total Z come from a FlatSPTree built on the positions of
 * each step, summarizing far cells whose width is below theta times their distance.
 */
package com.fensafen.tsne.barneshut;

import com.fensafen.tsne.Gradient;

import java.util.Arrays;

public class BarnesHutGradient implements Gradient.Factory {
	private final double theta;

	public BarnesHutGradient(double theta) {
		this.theta = theta;
	}

	@Override
	public Gradient create(double[][] P, int noDims) {
		final int n = P.length;
		final double[] repulsions = new double[n * noDims];
		final double[] force = new double[noDims];
		return (Y, exaggeration, dY) -> {
			FlatSPTree.Search search = new FlatSPTree(noDims, Y, n).new Search();
			double sumQ = 0.0;
			for (int m = 0; m < n; m++) {
				Arrays.fill(force, 0.0);
				sumQ += search.computeNonEdgeForces(m, theta, force);
				System.arraycopy(force, 0, repulsions, m * noDims, noDims);
				Arrays.fill(dY, m * noDims, (m + 1) * noDims, 0.0);
				for (int j = 0; j < n; j++) {
					double distance = 0.0;
					for (int d = 0; d < noDims; d++) {
						double difference = Y[m * noDims + d] - Y[j * noDims + d];
						distance += difference * difference;
					}
					double attraction = P[m][j] / (1.0 + distance);
					for (int d = 0; d < noDims; d++)
						dY[m * noDims + d] += attraction * (Y[m * noDims + d] - Y[j * noDims + d]);
				}
			}
			for (int i = 0; i < dY.length; i++)
				dY[i] = Gradient.combine(dY[i], repulsions[i], exaggeration, sumQ);
		};
	}
}
