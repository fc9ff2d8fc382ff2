/*
 * Tests TreeCut over five rows and a four-node tree. Joins at 0.8, 0.5, 0.5 and 0.2 give the cut
 * heights used here as midpoints: 0.35 lies between 0.2 and 0.5, and 0.65 lies between 0.5 and
 * 0.8. The tests check saving groups to and restoring them from a network, group counts near tied
 * heights, and the automatic cut.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview.dendroview;

import static org.junit.jupiter.api.Assertions.*;

import edu.renvedex.rbvi.clusterMaker2.internal.TestNetworks;
import edu.renvedex.rbvi.clusterMaker2.internal.treeview.HeaderInfo;
import edu.renvedex.rbvi.clusterMaker2.internal.treeview.ListHeaderInfo;

import java.util.List;
import java.util.Map;

import org.cytoscape.model.CyNetwork;
import org.junit.jupiter.api.Test;

class TreeCutTest {
	private final HeaderInfo rows = new ListHeaderInfo(List.of("r0", "r1", "r2", "r3", "r4"));
	/** Splits at 0.2, 0.5, 0.5 and 0.8: three groups can't be cut. */
	private final List<String[]> tree = List.of(new String[] {"N1", "r0", "r1", "0.8"},
	                                            new String[] {"N2", "N1", "r2", "0.5"},
	                                            new String[] {"N3", "r3", "r4", "0.5"},
	                                            new String[] {"N4", "N2", "N3", "0.2"});

	private TreeCut loadedCut() {
		TreeCut cut = new TreeCut(new TreeDrawer(rows, tree));
		// The cut must learn the tree before it can split rows; the restore test shows that a cut
		// read before treeChanged is not applied.
		cut.treeChanged();
		return cut;
	}

	@Test
	void savedGroupsGoToTheNetworkAndComeBack() {
		CyNetwork network = new TestNetworks().network();
		for (int i = 0; i < 5; i++)
			TestNetworks.node(network, "r" + i);
		TreeCut cut = loadedCut();
		new TreeCutPanel(cut, network, rows);
		new TreeCutLabelView(cut, new MapContainer(10));
		cut.setGroupCount(2);
		cut.setLabel("N3", "tail");

		// All five rows are written: r0 gets the default label "Group 1" and r4, under N3, gets
		// "tail"; the network's LOCAL_ATTRS row stores the height 0.35 and then one "node, tab,
		// label" entry.
		assertEquals(5, TreeCutPanel.saveGroups(cut, network, rows, "Tree Group"));
		assertEquals("Group 1", network.getRow(network.getNodeList().get(0)).get("Tree Group", String.class));
		assertEquals("tail", network.getRow(network.getNodeList().get(4)).get("Tree Group", String.class));
		assertEquals(List.of("0.35", "N3\ttail"),
		             network.getRow(network, CyNetwork.LOCAL_ATTRS).getList("__treeCut", String.class));

		TreeCut restored = new TreeCut(new TreeDrawer(rows, tree));
		TreeCutPanel.restoreCut(restored, network);
		// A cut restored before treeChanged leaves the height null; restoring again afterwards
		// gives back the height and the labels.
		assertNull(restored.getHeight(), "restore waits for the tree");
		restored.treeChanged();
		TreeCutPanel.restoreCut(restored, network);
		assertEquals(0.35, restored.getHeight());
		assertEquals(Map.of("N3", "tail"), restored.getLabels());
	}

	@Test
	void groupCountsSkipTiesAndKeepLabels() {
		TreeCut cut = loadedCut();
		cut.setGroupCount(3);
		// The joins at height 0.5 split r2 off N2 and r3 from r4 at once, so asking for three
		// groups gives four.
		assertEquals(4, cut.getGroups().size());
		cut.setGroupCount(2);
		cut.setLabel("N3", "tail");
		cut.setGroupCount(5);
		assertTrue(cut.getGroups().stream().noneMatch(g -> g.getLabel().equals("tail")));
		cut.setGroupCount(2);
		// N3's label is lost while five groups are shown, yet it comes back on the second group,
		// which starts at row index 3, when two groups are asked for again.
		assertEquals("tail", cut.getGroups().get(1).getLabel());
		assertEquals(3, cut.getGroups().get(1).getMinIndex());
	}

	@Test
	void automaticCutTakesTheLargestGapRatio() {
		TreeCut cut = loadedCut();
		cut.setAutomatic();
		assertEquals(4, cut.getGroups().size());
		// The automatic cut must fall between 0.5 and 0.8, at 0.65, which gives four groups.
		assertEquals(0.65, cut.getHeight(), 1e-12);
	}
}
