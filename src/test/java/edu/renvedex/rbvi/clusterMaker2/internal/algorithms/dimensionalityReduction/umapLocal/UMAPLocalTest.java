/*
 * Runs UMAPLocal on the node columns x and y of a network made current by TestNetworks. The first
 * test checks that a synchronous run gives a point for every node and a tab-separated table. The
 * second checks that bad settings or too few nodes are rejected with IllegalArgumentException. The
 * third builds matrices directly with CyMatrixFactory.makeLargeMatrix. With the second flag true,
 * only selected nodes are kept, and with the third flag true, rows with a missing value are
 * dropped.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.dimensionalityReduction.umapLocal;

import static org.junit.jupiter.api.Assertions.*;

import edu.renvedex.rbvi.clusterMaker2.internal.TestNetworks;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.matrix.CyMatrixFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.api.CyMatrix;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.work.SynchronousTaskManager;
import org.cytoscape.work.TaskIterator;
import org.junit.jupiter.api.Test;

class UMAPLocalTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own host and
	 * networks.
	 */
	private final TestNetworks host = new TestNetworks();
	private final TestNetworks.Monitor monitor = new TestNetworks.Monitor();

	/** Nodes n0.. with columns x and y; the two halves lie far apart. */
	private CyNetwork network(int nodes) {
		CyNetwork network = host.network();
		network.getDefaultNodeTable().createColumn("x", Double.class, false);
		network.getDefaultNodeTable().createColumn("y", Double.class, false);
		for (int i = 0; i < nodes; i++) {
			CyNode node = TestNetworks.node(network, "n" + i);
			// With 12 nodes, n0 to n5 get x from 0 to 2 and n6 to n11 get x from 50 to 52, while y
			// cycles through 0 to 3.
			network.getRow(node).set("x", (i < nodes / 2 ? 0.0 : 50.0) + i % 3);
			network.getRow(node).set("y", (double) (i % 4));
		}
		return network;
	}

	private UMAPLocal task() {
		UMAPLocal task = (UMAPLocal) host.service(UMAPLocalTaskFactory.class).createTaskIterator().next();
		task.context.attributeList.nodeAttributeList.setSelectedValues(List.of("x", "y"));
		// Turning the scatter plot off keeps the run from opening a dialog.
		task.context.showScatterPlot = false;
		task.context.n_epochs = 50;
		return task;
	}

	@Test
	void everyNodeGetsAPoint() {
		CyNetwork network = network(12);
		UMAPLocal task = task();
		new SynchronousTaskManager(monitor).execute(new TaskIterator(task));
		// This is an unchecked raw Map. It is read as node to point only because of how it is used
		// here.
		Map<CyNode, Point2D> points = task.getResults(Map.class);
		assertEquals(network.getNodeList().size(), points.size());
		assertTrue(points.keySet().containsAll(network.getNodeList()));
		String text = task.getResults(String.class);
		for (int i = 0; i < 12; i++)
			assertTrue(text.contains("n" + i + "\t"), text);
		// The header begins with a tab, which leaves the first column for node names ahead of X
		// and Y.
		assertTrue(text.startsWith("\tX\tY"));
	}

	@Test
	void rejectsMissingSettingsAndData() {
		network(12);
		UMAPLocal task = task();
		// With no columns selected the run has to fail.
		task.context.attributeList.nodeAttributeList.setSelectedValues(List.of());
		assertThrows(IllegalArgumentException.class, () -> task.run(monitor));
		task.context.attributeList.nodeAttributeList.setSelectedValues(List.of("x"));
		task.context.n_neighbors = 1;
		assertThrows(IllegalArgumentException.class, () -> task.run(monitor));
		// n_neighbors is reset so that the next case fails only on its node count.
		task.context.n_neighbors = 15;
		// The 2-node network becomes the current one, so the new task made below runs on it, and
		// the message has to name the 3-node minimum.
		CyNetwork small = network(2);
		assertTrue(assertThrows(IllegalArgumentException.class, () -> task().run(monitor))
		           .getMessage().contains("3 nodes"));
	}

	@Test
	void matrixLeavesOutMissingAndUnselectedRows() {
		CyNetwork network = network(4);
		CyNode first = network.getNodeList().get(0);
		// Node 0 loses its y value. Node 1 becomes the only selected node.
		network.getRow(first).set("y", null);
		network.getRow(network.getNodeList().get(1)).set(CyNetwork.SELECTED, true);
		String[] names = {"node.x", "node.y"};

		CyMatrix all = CyMatrixFactory.makeLargeMatrix(network, names, false, false, false, false);
		assertEquals(4, all.nRows());
		assertFalse(all.hasValue(0, 1));
		// Node 0 still has its x value, which is 0.0 because 0 + 0 % 3 is 0.
		assertEquals(0.0, all.doubleValue(0, 0));
		assertEquals(first, all.getRowNode(0));

		// Dropping incomplete rows removes node 0, leaving 3 rows.
		CyMatrix complete = CyMatrixFactory.makeLargeMatrix(network, names, false, true, false, false);
		assertEquals(3, complete.nRows());
		assertNotEquals(first, complete.getRowNode(0));

		// Only node 1 is both selected and complete, so one row remains.
		CyMatrix selected = CyMatrixFactory.makeLargeMatrix(network, names, true, true, false, false);
		assertEquals(1, selected.nRows());
		assertEquals(network.getNodeList().get(1), selected.getRowNode(0));
	}
}
