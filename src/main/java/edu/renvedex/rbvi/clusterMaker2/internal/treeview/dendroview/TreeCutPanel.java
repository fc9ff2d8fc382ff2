/*
 * Provides toolbar controls for the row tree cut: a spinner for the group count, buttons for an
 * automatic cut and for clearing, and a save action that writes each node's group label into a
 * node table column. The panel observes the cut and refreshes the spinner range and button states
 * after every change. saveGroups also stores the cut's height and labels on the network, and
 * restoreCut feeds them back into the cut, which ignores them unless the tree is already loaded
 * into it.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview.dendroview;

import edu.renvedex.rbvi.clusterMaker2.internal.treeview.HeaderInfo;
import edu.renvedex.rbvi.clusterMaker2.internal.utils.ModelUtils;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.cytoscape.model.CyColumn;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.model.CyRow;
import org.cytoscape.model.CyTable;

class TreeCutPanel extends JPanel implements Observer {

	private static final String DEFAULT_COLUMN = "Tree Group";

	private final TreeCut cut;
	private final CyNetwork network;
	private final HeaderInfo rows;

	/**
	 * Starts at 1..1; update widens the maximum to the cut's largest group count.
	 */
	private final JSpinner count = new JSpinner(new SpinnerNumberModel(1, 1, 1, 1));
	private final JButton automatic = new JButton("Cut Automatically");
	private final JButton clear = new JButton("Clear");
	private final JButton save = new JButton("Save Groups...");

	/**
	 * True while update sets the spinner, so that change does not feed back into setGroupCount.
	 */
	private boolean updating = false;

	TreeCutPanel(TreeCut cut, CyNetwork network, HeaderInfo rows) {
		super(new FlowLayout(FlowLayout.CENTER, 5, 2));
		this.cut = cut;
		this.network = network;
		this.rows = rows;
		automatic.setToolTipText("Cut the row tree where the distance between merged " +
		                         "groups jumps the most");
		count.setToolTipText("The number of groups to cut the row tree into");
		save.setToolTipText("Save the label of each node's group to a node column");
		((JSpinner.DefaultEditor)count.getEditor()).getTextField().setColumns(4);
		automatic.addActionListener(e -> cut.setAutomatic());
		clear.addActionListener(e -> cut.clear());
		save.addActionListener(e -> askAndSave());
		count.addChangeListener(e -> {
			if (updating) {
				return;
			}
			// setGroupCount may land on a different count, which update then writes back into the
			// spinner.
			cut.setGroupCount((Integer)count.getValue());
		});
		add(new JLabel("Row tree:"));
		add(automatic);
		add(new JLabel("Groups:"));
		add(count);
		add(clear);
		add(save);
		cut.addObserver(this);
		update(cut, null);
	}

	public void update(Observable o, Object arg) {
		updating = true;
		((SpinnerNumberModel)count.getModel()).setMaximum(cut.getMaxGroups());
		// Shows 1 when no cut is applied, since the spinner's minimum is 1.
		count.setValue(Math.max(1, cut.getGroups().size()));
		updating = false;
		final boolean isCut = cut.getHeight() != null;
		count.setEnabled(cut.canCut());
		automatic.setEnabled(cut.canCut());
		clear.setEnabled(isCut);
		save.setEnabled(isCut);
	}

	private void askAndSave() {
		final String column = (String)JOptionPane.showInputDialog(this,
				"Save the group labels to this node column:", "Save Groups",
				JOptionPane.PLAIN_MESSAGE, null, null, DEFAULT_COLUMN);
		if (column == null || column.trim().isEmpty()) {
			return;
		}
		final String name = column.trim();
		final CyColumn existing = network.getDefaultNodeTable().getColumn(name);
		// An existing column is reused only if it holds strings, can be changed and is not a name
		// column; name is compared ignoring case, shared name exactly.
		final boolean usable = existing == null ||
				(existing.getType().equals(String.class) && !existing.isImmutable() &&
				 !name.equalsIgnoreCase("name") && !name.equals("shared name"));
		if (!usable) {
			JOptionPane.showMessageDialog(this, "The column \"" + name + "\" can't be used " +
					"for labels.  Please choose another name.", "Save Groups",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Overwriting an existing column needs confirmation.
		if (existing != null && JOptionPane.showConfirmDialog(this,
				"Replace the values in the column \"" + name + "\"?", "Save Groups",
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		final int saved;
		try {
			saved = saveGroups(cut, network, rows, name);
		} catch (RuntimeException e) {
			JOptionPane.showMessageDialog(this, "Unable to save the groups: " + e.getMessage(),
					"Save Groups", JOptionPane.ERROR_MESSAGE);
			return;
		}
		JOptionPane.showMessageDialog(this,
				"Saved the groups of " + saved + " nodes to \"" + name + "\"",
				"Save Groups", JOptionPane.INFORMATION_MESSAGE);
	}

	static int saveGroups(TreeCut cut, CyNetwork network, HeaderInfo rows, String column) {
		final Map<String,String> labels = new HashMap<String,String>();
		for (TreeCut.Group group : cut.getGroups()) {
			for (int i = group.getMinIndex(); i <= group.getMaxIndex(); i++) {
				// Each row's first header field is the key matched against node names; rows
				// outside every group get no entry.
				labels.put(rows.getHeader(i)[0], group.getLabel());
			}
		}
		final CyTable table = network.getDefaultNodeTable();
		if (table.getColumn(column) == null) {
			// The third argument, false, makes the new column mutable.
			table.createColumn(column, String.class, false);
		}
		int saved = 0;
		for (CyNode node : network.getNodeList()) {
			final String label = labels.get(ModelUtils.getNodeName(network, node));
			if (label != null) {
				saved++;
			}
			// Nodes with no group are written null, which clears earlier values in a reused
			// column; only labeled nodes are counted.
			network.getRow(node).set(column, label);
		}
		// store the cut itself on the network so restoreCut can bring it back
		final List<String> state = new ArrayList<String>(cut.save());
		ModelUtils.createAndSetLocal(network, network, "__treeCut", state,
		                             List.class, String.class);
		return saved;
	}

	static void restoreCut(TreeCut cut, CyNetwork network) {
		if (!ModelUtils.hasAttributeLocal(network, network, "__treeCut")) {
			return;
		}
		// Reads the stored list back from the network's LOCAL_ATTRS row.
		final CyRow local = network.getRow(network, CyNetwork.LOCAL_ATTRS);
		// restore does nothing unless the cut can already cut, so the tree must be loaded first.
		cut.restore(local.getList("__treeCut", String.class));
	}
}
