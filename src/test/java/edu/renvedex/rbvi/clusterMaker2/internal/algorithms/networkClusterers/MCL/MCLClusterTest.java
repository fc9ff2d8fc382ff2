/*
 * Tests MCL in two ways: through its factory and the task manager on a two-community network, and
 * through RunMCL directly on a hand-built node matrix. The direct runs check how clusters are
 * numbered and when the iteration loop stops, read from the monitor's "Iteration: n" messages. A
 * monitor that cancels on its first progress report checks that a canceled run creates no result
 * column.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.MCL;

import static edu.renvedex.rbvi.clusterMaker2.internal.TestNetworks.value;
import static org.junit.jupiter.api.Assertions.*;

import edu.renvedex.rbvi.clusterMaker2.internal.TestNetworks;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.NodeCluster;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.matrix.CyMatrixFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.api.CyMatrix;

import java.util.List;

import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNode;
import org.cytoscape.work.SynchronousTaskManager;
import org.cytoscape.work.TaskIterator;
import org.junit.jupiter.api.Test;

class MCLClusterTest {
	private final TestNetworks host = new TestNetworks();
	private final TestNetworks.Monitor monitor = new TestNetworks.Monitor();

	private MCLCluster task() {
		MCLCluster task = (MCLCluster) host.service(MCLClusterTaskFactory.class).createTaskIterator().next();
		task.context.getattribute().setSelectedValue("weight");
		return task;
	}

	@Test
	void startedAppFindsTwoClusters() {
		CyNetwork network = host.twoCommunities(4);
		new SynchronousTaskManager(monitor).execute(new TaskIterator(task()));
		for (int i = 0; i < 4; i++) {
			assertEquals(value(network, "a0", "__mclCluster"), value(network, "a" + i, "__mclCluster"));
			assertEquals(value(network, "b0", "__mclCluster"), value(network, "b" + i, "__mclCluster"));
		}
		// The two clusters must be numbered 1 and 2, in either order, so their numbers always add
		// up to 3.
		assertEquals(3, value(network, "a0", "__mclCluster") + value(network, "b0", "__mclCluster"));
	}

	/** A pair, a triangle and a lone node, each joined, and looped, by weight 1. */
	private CyMatrix components(List<CyNode> nodes) {
		CyMatrix matrix = CyMatrixFactory.makeNodeMatrix(nodes);
		// Each pair is set in both directions so the matrix stays symmetric; index 5 gets no entry
		// at all, so its node is joined to nothing.
		for (int[] pair : new int[][] {{0, 1}, {2, 3}, {3, 4}, {2, 4}, {0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 4}}) {
			matrix.setValue(pair[0], pair[1], 1);
			matrix.setValue(pair[1], pair[0], 1);
		}
		return matrix;
	}

	@Test
	void dropsSingletonsAndNumbersLargestFirst() {
		CyNetwork network = host.network();
		for (int i = 0; i < 6; i++)
			TestNetworks.node(network, "n" + i);
		List<CyNode> nodes = network.getNodeList();
		List<NodeCluster> clusters = new RunMCL(components(nodes), 2, 16, 1e-15, 0.001, 1, false, monitor).run(network, monitor);
		// Node 5's singleton is dropped, leaving two clusters; the three-node triangle comes first
		// as cluster 1, and the pair follows, in node order.
		assertEquals(2, clusters.size());
		assertEquals(1, clusters.get(0).getClusterNumber());
		assertEquals(3, clusters.get(0).size());
		assertEquals(List.of(nodes.get(0), nodes.get(1)), clusters.get(1));
	}

	@Test
	void residualRulesEndTheLoopEarly() {
		CyNetwork network = host.network();
		for (int i = 0; i < 6; i++)
			TestNetworks.node(network, "n" + i);
		// The fifth argument is the residual limit: with 1.0 the loop ends before it reports
		// "Iteration: 1".
		new RunMCL(components(network.getNodeList()), 2, 16, 1e-15, 1.0, 1, false, monitor).run(network, monitor);
		assertFalse(monitor.messages.contains("Iteration: 1"), "a residual of 1 is already small enough");
		// Clearing the messages means the next assertions see only the second run.
		monitor.messages.clear();
		// With a limit of 0.0 and the seventh argument true, the loop must run at least two
		// iterations but stop before the sixteenth.
		new RunMCL(components(network.getNodeList()), 2, 16, 1e-15, 0.0, 1, true, monitor).run(network, monitor);
		assertFalse(monitor.messages.contains("Iteration: 16"), "a level residual stops the loop");
		assertTrue(monitor.messages.contains("Iteration: 2"));
	}

	@Test
	void canceledRunWritesNothing() {
		CyNetwork network = host.twoCommunities(4);
		MCLCluster task = task();
		TestNetworks.Monitor canceling = new TestNetworks.Monitor() {
			// The task is canceled the first time it reports progress, so the run must end before
			// it creates the "__mclCluster" column.
			public void setProgress(double progress) { task.cancel(); }
		};
		new SynchronousTaskManager(canceling).execute(new TaskIterator(task));
		assertNull(network.getDefaultNodeTable().getColumn("__mclCluster"));
	}
}
