/*
 * A library example of t-SNE: embeds two well separated groups of points in two dimensions, once
 * exactly and once Barnes-Hut, reporting through the stand-in task monitor, and prints where each
 * point lands.
 */
package example;

import com.fensafen.tsne.PlainTSne;
import com.fensafen.tsne.barneshut.TSneConfiguration;

import java.util.Random;

import org.cytoscape.work.ConsoleTaskMonitor;

public class TSneExample {
	public static void main(String[] args) {
		Random random = new Random(7);
		double[][] data = new double[20][5];
		for (int i = 0; i < data.length; i++)
			for (int k = 0; k < 5; k++)
				data[i][k] = (i < 10 ? 0 : 10) + random.nextGaussian();
		for (double theta : new double[] {0.0, 0.5}) {
			double[][] embedding = new PlainTSne().tsne(new TSneConfiguration(data, 2, 5, 500, theta),
			                                             new ConsoleTaskMonitor());
			System.out.println(theta == 0.0 ? "Exact t-SNE:" : "Barnes-Hut t-SNE (theta " + theta + "):");
			for (int i = 0; i < embedding.length; i++)
				System.out.printf("  %s%-2d %9.3f %9.3f%n", i < 10 ? "A" : "B", i % 10, embedding[i][0], embedding[i][1]);
		}
	}
}
