/*
 * t-SNE by plain gradient descent. x2p finds, for each input row, the Gaussian precision beta whose
 * conditional probabilities have entropy log(perplexity); symmetrize turns those into the joint P.
 * tsne then starts from small random positions and descends with momentum and per-coordinate gains,
 * exaggerating P 12 times for the first iterations and recentring every step, through the exact
 * gradient when theta is 0 and the Barnes-Hut one otherwise. abort ends the loop at the next
 * iteration, and the positions reached so far are returned.
 */
package com.fensafen.tsne;

import com.fensafen.tsne.barneshut.BarnesHutGradient;
import com.fensafen.tsne.barneshut.TSneConfiguration;

import java.util.Arrays;
import java.util.Random;

import org.cytoscape.work.TaskMonitor;

public class PlainTSne implements TSne {
	private static final double TOLERANCE = 1e-5;
	private static final int MAX_TRIES = 50;
	private static final int EXAGGERATION_ITERATIONS = 100;
	private static final double EXAGGERATION = 12.0;
	private static final int MOMENTUM_SWITCH = 20;
	private static final long SEED = 1;

	private volatile boolean abort = false;

	@Override
	public double[][] tsne(TSneConfiguration config, TaskMonitor monitor) {
		abort = false;
		final double[][] X = config.getXin();
		final int n = X.length;
		final int dims = config.getOutputDims();
		monitor.setStatusMessage("Computing the input similarities");
		final double[][] P = symmetrize(x2p(X, config.getPerplexity()).P);

		final Random random = new Random(SEED);
		final double[] Y = new double[n * dims];
		for (int i = 0; i < Y.length; i++)
			Y[i] = 1e-4 * random.nextGaussian();
		final double[] dY = new double[Y.length];
		final double[] iY = new double[Y.length];
		// A rate that grows with n, as small data sets overshoot at the usual 200.
		final double rate = Math.max(n / EXAGGERATION / 4, 50);
		final double[] gains = new double[Y.length];
		Arrays.fill(gains, 1.0);

		final Gradient.Factory factory = config.getTheta() == 0.0 ? Gradient::onProcessors
		                                                          : new BarnesHutGradient(config.getTheta());
		try (Gradient gradient = factory.create(P, dims)) {
			for (int iteration = 0; iteration < config.getMaxIter() && !abort; iteration++) {
				gradient.compute(Y, iteration < EXAGGERATION_ITERATIONS ? EXAGGERATION : 1.0, dY);
				final double momentum = iteration < MOMENTUM_SWITCH ? 0.5 : 0.8;
				for (int i = 0; i < Y.length; i++) {
					// Each step goes against the gradient, so a gradient of the other sign than the
					// last step means the descent goes on the same way and the gain grows.
					gains[i] = (dY[i] > 0) != (iY[i] > 0) ? gains[i] + 0.2 : Math.max(gains[i] * 0.8, 0.01);
					iY[i] = momentum * iY[i] - rate * gains[i] * dY[i];
					Y[i] += iY[i];
				}
				recentre(Y, n, dims);
				if (iteration % 50 == 0)
					monitor.setStatusMessage("Iteration " + (iteration + 1));
				monitor.setProgress((iteration + 1) / (double) config.getMaxIter());
			}
		}

		final double[][] result = new double[n][dims];
		for (int i = 0; i < n; i++)
			System.arraycopy(Y, i * dims, result[i], 0, dims);
		return result;
	}

	@Override
	public void abort() {
		abort = true;
	}

	private static void recentre(double[] Y, int n, int dims) {
		for (int d = 0; d < dims; d++) {
			double mean = 0.0;
			for (int i = 0; i < n; i++)
				mean += Y[i * dims + d] / n;
			for (int i = 0; i < n; i++)
				Y[i * dims + d] -= mean;
		}
	}

	/**
	 * Row i of P holds the conditional probabilities p(j|i) under a Gaussian of precision beta[i],
	 * found by bisection so that the row's entropy is within TOLERANCE of H = log(perplexity).
	 */
	static R x2p(double[][] X, double perplexity) {
		final int n = X.length;
		final R r = new R();
		r.P = new double[n][n];
		r.beta = new double[n];
		r.H = Math.log(perplexity);
		final double[] distances = new double[n];
		for (int i = 0; i < n; i++) {
			double nearest = Double.POSITIVE_INFINITY;
			for (int j = 0; j < n; j++) {
				double distance = 0.0;
				for (int k = 0; k < X[i].length; k++)
					distance += (X[i][k] - X[j][k]) * (X[i][k] - X[j][k]);
				distances[j] = distance;
				if (j != i)
					nearest = Math.min(nearest, distance);
			}
			// Measuring from the nearest row keeps the largest term at 1, so far rows can't make
			// every term underflow; the normalized row and its entropy are unchanged.
			for (int j = 0; j < n; j++)
				distances[j] -= nearest;
			double beta = 1.0, low = Double.NEGATIVE_INFINITY, high = Double.POSITIVE_INFINITY;
			for (int tries = 0; tries < MAX_TRIES; tries++) {
				final double entropy = conditional(distances, i, beta, r.P[i]);
				if (Math.abs(entropy - r.H) < TOLERANCE)
					break;
				// Too much entropy means the Gaussian is too wide, so beta must grow.
				if (entropy > r.H) {
					low = beta;
					beta = high == Double.POSITIVE_INFINITY ? beta * 2 : (beta + high) / 2;
				} else {
					high = beta;
					beta = low == Double.NEGATIVE_INFINITY ? beta / 2 : (beta + low) / 2;
				}
			}
			r.beta[i] = beta;
		}
		return r;
	}

	/**
	 * Fills row with the normalized exp(-beta * distance), leaving out point self, and returns the
	 * row's entropy.
	 */
	private static double conditional(double[] distances, int self, double beta, double[] row) {
		double sum = 0.0;
		for (int j = 0; j < row.length; j++) {
			row[j] = j == self ? 0.0 : Math.exp(-beta * distances[j]);
			sum += row[j];
		}
		double weighted = 0.0;
		for (int j = 0; j < row.length; j++) {
			row[j] /= sum;
			weighted += distances[j] * row[j];
		}
		return Math.log(sum) + beta * weighted;
	}

	/**
	 * (P + P^T) scaled so that all entries add up to 1.
	 */
	static double[][] symmetrize(double[][] P) {
		final int n = P.length;
		final double[][] joint = new double[n][n];
		double total = 0.0;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				joint[i][j] = P[i][j] + P[j][i];
				total += joint[i][j];
			}
		for (double[] row : joint)
			for (int j = 0; j < n; j++)
				row[j] /= total;
		return joint;
	}
}
