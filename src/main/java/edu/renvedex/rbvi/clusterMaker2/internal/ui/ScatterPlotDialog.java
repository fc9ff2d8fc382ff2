/*
 * A window that plots each row of a matrix as a point at (column 0, column 1), scaled to fit.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.ui;

import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterManager;
import edu.renvedex.rbvi.clusterMaker2.internal.api.CyMatrix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.cytoscape.work.TaskMonitor;

public class ScatterPlotDialog extends JDialog {
	private static final int MARGIN = 20;
	private static final int POINT = 6;

	/**
	 * Only matrix is read. Every row needs columns 0 and 1, and the dialog shows itself from the
	 * constructor.
	 */
	public ScatterPlotDialog(ClusterManager manager, String title, TaskMonitor monitor, CyMatrix matrix) {
		setTitle(title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel plot = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// The bounds are worked out again on every paint from the current matrix values.
				// An empty matrix skips both loops and draws nothing.
				double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
				double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
				for (int row = 0; row < matrix.nRows(); row++) {
					minX = Math.min(minX, matrix.doubleValue(row, 0));
					maxX = Math.max(maxX, matrix.doubleValue(row, 0));
					minY = Math.min(minY, matrix.doubleValue(row, 1));
					maxY = Math.max(maxY, matrix.doubleValue(row, 1));
				}
				// This is the drawable area inside the margins: 460 by 460 at the preferred 500 by
				// 500 size.
				double width = getWidth() - 2 * MARGIN, height = getHeight() - 2 * MARGIN;
				g.setColor(Color.blue);
				for (int row = 0; row < matrix.nRows(); row++) {
					// With minX 0, maxX 10 and a value of 5 at width 460, x is 20 + 230 = 250. The
					// 1e-12 floor stops a division by zero when all x are equal; every point then
					// sits at x = MARGIN.
					int x = MARGIN + (int) ((matrix.doubleValue(row, 0) - minX) / Math.max(maxX - minX, 1e-12) * width);
					// screen y grows downward, so larger values are drawn higher
					int y = MARGIN + (int) ((maxY - matrix.doubleValue(row, 1)) / Math.max(maxY - minY, 1e-12) * height);
					// Subtracting half of POINT centres the 6-pixel dot on (x, y).
					g.fillOval(x - POINT / 2, y - POINT / 2, POINT, POINT);
				}
			}
		};
		plot.setBackground(Color.white);
		plot.setPreferredSize(new Dimension(500, 500));
		add(plot);
		pack();
		setVisible(true);
	}
}
