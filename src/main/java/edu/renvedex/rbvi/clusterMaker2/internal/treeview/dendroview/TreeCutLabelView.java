/*
 * Draws a colored bar and a label beside each group of the cut, aligned to the rows through the
 * map container's index and pixel mapping, and repaints when either the cut or the map changes. A
 * left click selects the group's rows and node in the tree selection, and a double click opens a
 * dialog to rename the group.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview.dendroview;

import edu.renvedex.rbvi.clusterMaker2.internal.treeview.TreeSelectionI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class TreeCutLabelView extends JPanel implements Observer {

	private static final int BAR_WIDTH = 6;

	private final TreeCut cut;
	private final MapContainer map;
	private TreeSelectionI selection = null;

	TreeCutLabelView(TreeCut cut, MapContainer map) {
		this.cut = cut;
		this.map = map;
		setBackground(Color.white);
		setPreferredSize(new Dimension(90, 10));
		// An empty tooltip registers the panel with Swing's tooltip manager, so
		// getToolTipText(MouseEvent) is asked for each position.
		setToolTipText("");
		setVisible(false);
		cut.addObserver(this);
		map.addObserver(this);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				final TreeCut.Group group = groupAt(e.getY());
				if (group == null || !SwingUtilities.isLeftMouseButton(e)) {
					return;
				} else if (e.getClickCount() == 1) {
					select(group);
				} else if (e.getClickCount() == 2) {
					rename(group);
				}
			}
		});
	}

	/**
	 * Until a selection is set, clicks select nothing.
	 */
	void setSelection(TreeSelectionI selection) {
		this.selection = selection;
	}

	public void update(Observable o, Object arg) {
		final boolean visible = !cut.getGroups().isEmpty();
		if (visible != isVisible()) {
			// show the view only while there are groups and let the parent lay out again
			setVisible(visible);
			if (getParent() != null) {
				getParent().revalidate();
			}
		}
		repaint();
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		final TreeCut.Group group = groupAt(e.getY());
		if (group == null) {
			return null;
		}
		return group.getLabel() + " (" + group.getSize() +
		       (group.getSize() == 1 ? " row" : " rows") +
		       "): click to select, double-click to rename";
	}

	private TreeCut.Group groupAt(int y) {
		// Maps y to a row index and returns the group whose inclusive range holds it, or null
		// between or outside groups.
		final int index = map.getIndex(y);
		for (TreeCut.Group group : cut.getGroups()) {
			if (index >= group.getMinIndex() && index <= group.getMaxIndex()) {
				return group;
			}
		}
		return null;
	}

	private void select(TreeCut.Group group) {
		if (selection == null) {
			return;
		}
		selection.deselectAllIndexes();
		selection.selectIndexRange(group.getMinIndex(), group.getMaxIndex());
		selection.setSelectedNode(group.getId());
		selection.notifyObservers();
	}

	private void rename(TreeCut.Group group) {
		final String label = (String)JOptionPane.showInputDialog(this,
				"Label for this group:", "Group Label", JOptionPane.PLAIN_MESSAGE, null, null,
				group.getLabel());
		// Null means the dialog was cancelled; an empty entry reaches setLabel and restores the
		// default name.
		if (label != null && !label.equals(group.getLabel())) {
			cut.setLabel(group.getId(), label);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
		                                 RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		final FontMetrics metrics = g.getFontMetrics();
		int lastLabel = Integer.MIN_VALUE;
		for (TreeCut.Group group : cut.getGroups()) {
			final int top = map.getPixel(group.getMinIndex());
			// The pixel of the row after the last one gives the bottom edge, so a group of rows
			// 4..7 spans four rows.
			final int bottom = map.getPixel(group.getMaxIndex() + 1);
			// Groups wholly outside the visible area are not drawn.
			if (bottom < 0 || top > getHeight()) {
				continue;
			}
			// leave a one pixel gap below bars taller than three pixels so neighboring
			// groups stay apart
			g.setColor(group.getColor());
			g.fillRect(2, top, BAR_WIDTH,
			           Math.max(1, bottom - top > 3 ? bottom - top - 1 : bottom - top));
			// Labels are centered on the visible part of the bar, clipped to the panel.
			final int middle = (Math.max(top, 0) + Math.min(bottom, getHeight())) / 2;
			final int labelTop = middle - metrics.getHeight() / 2;
			// skip labels that would overlap the previous one
			if (labelTop < lastLabel) {
				continue;
			}
			// Groups come in row order, so only the previous label can overlap.
			lastLabel = labelTop + metrics.getHeight();
			g.setColor(Color.black);
			// Text starts 4 pixels right of the bar and must fit in the width left after the bar
			// and 8 pixels of margin.
			g.drawString(fit(group.getLabel(), metrics, getWidth() - BAR_WIDTH - 8),
			             2 + BAR_WIDTH + 4, labelTop + metrics.getAscent());
		}
	}

	private static String fit(String label, FontMetrics metrics, int width) {
		if (metrics.stringWidth(label) <= width) {
			return label;
		}
		int length = label.length();
		// Drops characters from the end until the prefix plus an ellipsis fits; it can shrink to
		// the ellipsis alone.
		while (length > 0 && metrics.stringWidth(label.substring(0, length) + "...") > width) {
			length--;
		}
		return label.substring(0, length) + "...";
	}
}
