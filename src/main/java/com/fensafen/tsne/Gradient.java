/*
 * Computes the exact t-SNE gradient for positions stored row-major as n points by noDims
 * coordinates. The lambda from onProcessors builds kernels 1/(1+|y_m-y_j|²) for each point m
 * against every point. It sums each row of kernels for the normalization Z, accumulates P-weighted
 * attraction into dY, and accumulates squared-kernel repulsion into a scratch array. combine then
 * merges the two terms, and both scratch arrays are reused by every call.
 */
package com.fensafen.tsne;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * stateful calculation of gradients
 */
public interface Gradient extends AutoCloseable {

	/**
	 * Compute the gradient for the given positions
	 *
	 * @param exaggeration amount of exaggeration
	 * @param Y            current positions
	 * @param dY           resulting gradient
	 */
	void compute(double[] Y, double exaggeration, double[] dY);

	@Override
	default void close() {
	}

	interface Factory {
		Gradient create(double[][] probabilities, int noDims);
	}

	static double combine(double similarity, double dissimilarity, double exaggeration, double totalDissimilarity) {
		// Example: exaggeration 12, similarity 0.5, dissimilarity 2 and totalDissimilarity 4 give
		// 4*(6-0.5)=22.
		return 4 * (exaggeration * similarity - dissimilarity / totalDissimilarity);
	}

	static Gradient onProcessors(final double[][] P, int no_dims) {
		final int n = P.length;
		double[] rowSums = new double[n];
		double[] repulsions = new double[n * no_dims];
		return (Y, exaggeration, dY) -> {
			// Compute Q-matrix and normalization sum
			int blocks = (n + 15) / 16;

			// Each block of 16 rows runs in parallel and writes only its own rows of rowSums, dY and
			// repulsions, so blocks never overlap; with n=40 there are 3 blocks and the last
			// covers rows 32 to 39.
			IntStream.range(0, blocks).parallel().forEach(block -> {
				double[] num = new double[n];
				for (int m = block * 16; m < Math.min(n, block * 16 + 16); m++) {
					Arrays.fill(num, 1.0);

					// Compute numerator
					for (int i = 0; i < no_dims; i++) {
						double Y_m_i = Y[m * no_dims + i];
						for (int j = 0; j < n; j++) {
							double d = Y_m_i - Y[j * no_dims + i];
							num[j] += d * d;
						}
					}
					for (int j = 0; j < n; j++) {
						num[j] = 1.0 / num[j];
					}
					// Zeroing the self kernel keeps point m out of its own row sum and forces;
					// otherwise it would add 1 to Z.
					num[m] = 0.0;

					// Compute the normalization constant Z, or sum of 'num'
					double sum_num = 0.0;
					for (int j = 0; j < n; j++) {
						sum_num += num[j];
					}
					rowSums[m] = sum_num;

					// Compute the unnormalized positive input similarities, and the unnormalized negative output similarities
					double[] P_m = P[m];
					for (int i = 0; i < no_dims; i++) {
						double Y_m_i = Y[m * no_dims + i];
						double positives = 0.0;
						double negatives = 0.0;
						for (int j = 0; j < n; j++) {
							double product = num[j] * (Y_m_i - Y[j * no_dims + i]);
							positives += P_m[j] * product;
							negatives += num[j] * product;
						}
						dY[m * no_dims + i] = positives;
						repulsions[m * no_dims + i] = negatives;
					}
				}
			});

			// Compute final t-SNE gradient
			double sum_num = 0.0;
			for (double rowSum : rowSums) {
				sum_num += rowSum;
			}
			// Z must be the total over all rows, so the repulsive part can only be scaled once
			// every block has finished.
			for (int i = 0; i < dY.length; i++) {
				dY[i] = combine(dY[i], repulsions[i], exaggeration, sum_num);
			}
		};
	}
}
