/*
 * Tests PlainTSne on 20 points in two Gaussian groups, one near 0 and one near 10. The first test
 * checks that the embedding keeps the groups apart for theta 0.0 and 0.5. The second checks that
 * x2p gives rows that sum to 1 at the entropy log(5), and that symmetrize gives a symmetric matrix
 * summing to 1. The third checks that the Barnes-Hut gradient at theta 0 matches Gradient's exact
 * one. The last checks that abort, called from the monitor, ends the run with a full-size result.
 */
package com.fensafen.tsne;

import static org.junit.jupiter.api.Assertions.*;

import com.fensafen.tsne.barneshut.BarnesHutGradient;
import com.fensafen.tsne.barneshut.TSneConfiguration;

import java.util.Random;

import org.cytoscape.work.ConsoleTaskMonitor;
import org.junit.jupiter.api.Test;

class PlainTSneTest {
	/** 10 points around 0 and 10 around 10, in 4 dimensions. */
	private static double[][] groups() {
		// The fixed seed gives the same points on every call, so every test and both theta passes
		// work on identical data.
		Random random = new Random(3);
		double[][] data = new double[20][4];
		for (int i = 0; i < data.length; i++)
			for (int k = 0; k < 4; k++)
				data[i][k] = (i < 10 ? 0 : 10) + random.nextGaussian();
		return data;
	}

	@Test
	void embedsSeparatedGroupsApartExactAndBarnesHut() {
		for (double theta : new double[] {0.0, 0.5}) {
			double[][] y = new PlainTSne().tsne(new TSneConfiguration(groups(), 2, 5, 300, theta), new ConsoleTaskMonitor());
			assertEquals(20, y.length);
			double[][] centres = new double[2][2];
			// i / 10 is 0 for points 0 to 9 and 1 for points 10 to 19, and each point adds a tenth
			// of its coordinates, so centres holds the mean of each group.
			for (int i = 0; i < 20; i++)
				for (int d = 0; d < 2; d++)
					centres[i / 10][d] += y[i][d] / 10;
			for (int i = 0; i < 20; i++) {
				double own = Math.hypot(y[i][0] - centres[i / 10][0], y[i][1] - centres[i / 10][1]);
				double other = Math.hypot(y[i][0] - centres[1 - i / 10][0], y[i][1] - centres[1 - i / 10][1]);
				// Each point has to be nearer its own group's mean than the other group's mean;
				// the message names the failing theta and point.
				assertTrue(own < other, "theta " + theta + " point " + i);
			}
		}
	}

	@Test
	void perplexitySearchGivesNormalizedRowsAtTheTargetEntropy() {
		TSne.R r = PlainTSne.x2p(groups(), 5);
		// This is an exact comparison, so H has to equal Math.log(5) to the last bit.
		assertEquals(Math.log(5), r.H);
		for (double[] row : r.P) {
			double sum = 0, entropy = 0;
			for (double p : row) {
				sum += p;
				// Zero entries are skipped because in Java 0 * Math.log(0) is 0 * -Infinity, which
				// is NaN and would spoil the sum.
				entropy -= p > 0 ? p * Math.log(p) : 0;
			}
			assertEquals(1.0, sum, 1e-9);
			assertEquals(r.H, entropy, 1e-4);
		}
		double[][] joint = PlainTSne.symmetrize(r.P);
		double total = 0;
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++) {
				assertEquals(joint[i][j], joint[j][i], 1e-15);
				total += joint[i][j];
			}
		assertEquals(1.0, total, 1e-9);
	}

	@Test
	void barnesHutAtThetaZeroIsTheExactGradient() {
		double[][] P = PlainTSne.symmetrize(PlainTSne.x2p(groups(), 5).P);
		double[] y = new double[40];
		Random random = new Random(5);
		for (int i = 0; i < y.length; i++)
			y[i] = random.nextGaussian();
		double[] exact = new double[40], tree = new double[40];
		Gradient.onProcessors(P, 2).compute(y, 12, exact);
		new BarnesHutGradient(0.0).create(P, 2).compute(y, 12, tree);
		assertArrayEquals(exact, tree, 1e-10);
		assertEquals(22.0, Gradient.combine(0.5, 2, 12, 4));
	}

	@Test
	void abortEndsTheRunWithEveryRow() {
		PlainTSne tsne = new PlainTSne();
		// The counter lives in an array because the anonymous monitor can only capture an
		// effectively final local, while the array's contents can still change.
		int[] calls = {0};
		ConsoleTaskMonitor monitor = new ConsoleTaskMonitor() {
			public void setProgress(double progress) {
				// The third progress report calls abort. The assertion that follows, calls equal
				// to 3, then shows that no progress is reported after the abort.
				if (++calls[0] == 3)
					tsne.abort();
			}
		};
		double[][] y = tsne.tsne(new TSneConfiguration(groups(), 2, 5, 1000, 0.0), monitor);
		assertEquals(3, calls[0]);
		assertEquals(20, y.length);
		assertEquals(2, y[0].length);
	}
}
