/*
 * Runs the Leiden clustering task as the host would: each test takes the task from its factory,
 * changes settings on its context, runs it, then checks the node column "__leidenLocalCluster",
 * the monitor's messages, the group manager or the host's network list.
 * rejectsBadSettingsAndInputs calls run directly so that the IllegalArgumentException reaches the
 * assertion rather than the task manager.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.LeidenLocal;

import static edu.renvedex.rbvi.clusterMaker2.internal.TestNetworks.value;
import static org.junit.jupiter.api.Assertions.*;

import edu.renvedex.rbvi.clusterMaker2.internal.TestNetworks;

import java.util.List;

import org.cytoscape.group.CyGroupManager;
import org.cytoscape.model.CyEdge;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNetworkManager;
import org.cytoscape.model.CyNode;
import org.cytoscape.work.SynchronousTaskManager;
import org.cytoscape.work.TaskIterator;
import org.junit.jupiter.api.Test;

class LeidenLocalClusterTest {
	private final TestNetworks host = new TestNetworks();
	private final TestNetworks.Monitor monitor = new TestNetworks.Monitor();

	/**
	 * Asks the factory for a task on each call and picks the edge column "weight", which
	 * TestNetworks.edge fills, as the clustering attribute.
	 */
	private LeidenLocalCluster task() {
		LeidenLocalCluster task = (LeidenLocalCluster) host.service(LeidenLocalTaskFactory.class).createTaskIterator().next();
		task.context.getattribute().setSelectedValue("weight");
		return task;
	}

	private void run(LeidenLocalCluster task) {
		// The synchronous manager returns only after the task ends, so the assertions after it see
		// the written columns.
		new SynchronousTaskManager(monitor).execute(new TaskIterator(task));
	}

	@Test
	void startedAppSplitsTwoCommunities() {
		CyNetwork network = host.twoCommunities(5);
		run(task());
		String column = "__leidenLocalCluster";
		for (int i = 0; i < 5; i++) {
			// Every a-node must have a0's cluster number and every b-node must have b0's; the
			// check after the loop requires the two numbers to differ.
			assertEquals(value(network, "a0", column), value(network, "a" + i, column));
			assertEquals(value(network, "b0", column), value(network, "b" + i, column));
		}
		assertNotEquals(value(network, "a0", column), value(network, "b0", column));
		assertTrue(monitor.messages.stream().anyMatch(m -> m.contains("Clusters: 2")));
	}

	@Test
	void rejectsBadSettingsAndInputs() {
		host.twoCommunities(3);
		LeidenLocalCluster task = task();
		// Each bad value is put back before the next is tried, so each assertThrows sees one bad
		// setting: a negative resolution, zero iterations, then selectedOnly with no node
		// selected.
		task.context.resolution_parameter = -1;
		assertThrows(IllegalArgumentException.class, () -> task.run(monitor));
		task.context.resolution_parameter = 1;
		task.context.n_iterations = 0;
		assertThrows(IllegalArgumentException.class, () -> task.run(monitor));
		task.context.n_iterations = 10;
		task.context.selectedOnly = true;
		assertThrows(IllegalArgumentException.class, () -> task.run(monitor), "no nodes");
		task.context.selectedOnly = false;

		// A lone edge of weight 0 or NaN must make the run fail with a message that mentions
		// edges.
		for (double weight : new double[] {0.0, Double.NaN}) {
			CyNetwork unusable = host.network();
			TestNetworks.edge(unusable, TestNetworks.node(unusable, "x"), TestNetworks.node(unusable, "y"), weight);
			Exception e = assertThrows(IllegalArgumentException.class, () -> task().run(monitor), "weight " + weight);
			assertTrue(e.getMessage().contains("edges"));
		}
	}

	@Test
	void selectedOnlyClustersOnlyTheSelection() {
		CyNetwork network = host.twoCommunities(3);
		for (CyNode node : network.getNodeList())
			network.getRow(node).set(CyNetwork.SELECTED, network.getRow(node).get(CyNetwork.NAME, String.class).startsWith("a"));
		LeidenLocalCluster task = task();
		task.context.selectedOnly = true;
		run(task);
		// The selected a2 gets cluster 0, and b0, which is not selected, gets no value at all.
		assertEquals(0, value(network, "a2", "__leidenLocalCluster"));
		assertNull(value(network, "b0", "__leidenLocalCluster"));
	}

	@Test
	void groupsAreReplacedByTheNextRun() {
		CyNetwork network = host.twoCommunities(3);
		LeidenLocalCluster first = task();
		first.context.advancedAttributes.createGroups = true;
		run(first);
		CyGroupManager groups = host.service(CyGroupManager.class);
		assertEquals(2, groups.getGroupSet(network).size());
		// These are the group SUIDs that the first run stored in the network's LOCAL_ATTRS row;
		// the second run must again leave two groups, none with an old SUID.
		List<Long> suids = network.getRow(network, CyNetwork.LOCAL_ATTRS).getList(LeidenLocalCluster.GROUP_ATTRIBUTE, Long.class);
		run(task());
		assertEquals(2, groups.getGroupSet(network).size());
		assertTrue(groups.getGroupSet(network).stream().noneMatch(g -> suids.contains(g.getSUID())));
	}

	@Test
	void showUIMakesANetworkOfTheClusters() {
		CyNetwork network = host.twoCommunities(3);
		for (boolean restore : new boolean[] {false, true}) {
			LeidenLocalCluster task = task();
			task.context.vizProperties.showUI = true;
			task.context.vizProperties.restoreEdges = restore;
			run(task);
			CyNetwork made = List.copyOf(host.service(CyNetworkManager.class).getNetworkSet()).get(restore ? 1 : 0);
			assertEquals(6, made.getNodeList().size());
			// Without restoreEdges every edge must join two nodes with the same cluster number;
			// with it, restore || skips that check and one more edge is expected.
			assertEquals(restore ? 7 : 6, made.getEdgeList().size());
			for (CyEdge edge : made.getEdgeList())
				assertTrue(restore || made.getRow(edge.getSource()).get("__leidenLocalCluster", Integer.class)
				                      .equals(made.getRow(edge.getTarget()).get("__leidenLocalCluster", Integer.class)));
		}
	}
}
