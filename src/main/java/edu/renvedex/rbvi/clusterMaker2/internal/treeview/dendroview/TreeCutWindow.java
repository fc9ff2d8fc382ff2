/*
 * Opens the row tree cut of a dendrogram on a network: the cut's controls on top, and below them
 * the group bars beside the row names, which mark the selected rows. A cut saved on the network
 * comes back when the window opens.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview.dendroview;

import edu.renvedex.rbvi.clusterMaker2.internal.treeview.HeaderInfo;
import edu.renvedex.rbvi.clusterMaker2.internal.treeview.TreeSelection;
import edu.renvedex.rbvi.clusterMaker2.internal.treeview.TreeSelectionI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.cytoscape.model.CyNetwork;

public class TreeCutWindow extends JFrame {
	private static final int ROW_HEIGHT = 20;

	public TreeCutWindow(CyNetwork network, HeaderInfo rows, List<String[]> treeRows) {
		super("Row tree cut");
		final MapContainer map = new MapContainer(ROW_HEIGHT);
		final TreeSelectionI selection = new TreeSelection();
		final TreeCut cut = new TreeCut(new TreeDrawer(rows, treeRows));
		final TreeCutLabelView labels = new TreeCutLabelView(cut, map);
		labels.setSelection(selection);
		final JPanel names = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				for (int i = 0; i < rows.getNumHeaders(); i++) {
					final int top = map.getPixel(i);
					if (selection.isIndexSelected(i)) {
						g.setColor(Color.yellow);
						g.fillRect(0, top, getWidth(), map.getPixel(i + 1) - top);
					}
					g.setColor(Color.black);
					g.drawString(rows.getHeader(i)[0], 4, map.getPixel(i + 1) - 5);
				}
			}
		};
		names.setBackground(Color.white);
		names.setPreferredSize(new Dimension(120, rows.getNumHeaders() * ROW_HEIGHT));
		map.addObserver((o, arg) -> names.repaint());
		selection.addObserver((o, arg) -> names.repaint());
		// rows share the height of the window
		names.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				map.setRowHeight(Math.max(1, names.getHeight() / Math.max(1, rows.getNumHeaders())));
			}
		});
		cut.treeChanged();
		final TreeCutPanel panel = new TreeCutPanel(cut, network, rows);
		TreeCutPanel.restoreCut(cut, network);
		final JPanel body = new JPanel(new BorderLayout());
		body.add(labels, BorderLayout.WEST);
		body.add(names, BorderLayout.CENTER);
		add(panel, BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}
}
