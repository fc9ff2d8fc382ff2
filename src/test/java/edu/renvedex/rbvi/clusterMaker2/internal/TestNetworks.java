/*
 * Starts the app's activator on a host and builds small networks for the tests. Each call to
 * network() makes a new network with a Double weight edge column and makes it the current network.
 * twoCommunities fills such a network with two cliques, value reads a node's column by the node's
 * name, and Monitor records what a task reports.
 */
package edu.renvedex.rbvi.clusterMaker2.internal;

import example.HostExample;

import java.util.ArrayList;
import java.util.List;

import org.cytoscape.application.CyApplicationManager;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNetworkFactory;
import org.cytoscape.model.CyNode;
import org.cytoscape.service.util.CyServiceRegistrar;
import org.cytoscape.work.TaskMonitor;

/** The stand-in host with the app started, and small networks made current in it. */
public class TestNetworks {
	/**
	 * Field initializers run before the constructor body, so the registrar exists by the time the
	 * activator is started with it.
	 */
	public final CyServiceRegistrar registrar = HostExample.host();

	public TestNetworks() {
		new CyActivator().start(registrar);
	}

	public <S> S service(Class<S> type) {
		return registrar.getService(type);
	}

	/** An empty network with a Double "weight" edge column, made current. */
	public CyNetwork network() {
		CyNetwork network = service(CyNetworkFactory.class).createNetwork();
		network.getDefaultEdgeTable().createColumn("weight", Double.class, false);
		// The newest network is the current one. A task that works on the current network
		// therefore acts on the network made last.
		service(CyApplicationManager.class).setCurrentNetwork(network);
		return network;
	}

	public static CyNode node(CyNetwork network, String name) {
		CyNode node = network.addNode();
		network.getRow(node).set(CyNetwork.NAME, name);
		return node;
	}

	public static void edge(CyNetwork network, CyNode a, CyNode b, double weight) {
		// Sets the weight column, which exists only on networks made by network(); the edge is
		// undirected.
		network.getRow(network.addEdge(a, b, false)).set("weight", weight);
	}

	/** Two cliques of size nodes each (a0.., b0..), joined by one edge of weight 0.05. */
	public CyNetwork twoCommunities(int size) {
		CyNetwork network = network();
		List<CyNode> a = new ArrayList<>(), b = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			a.add(node(network, "a" + i));
			b.add(node(network, "b" + i));
		}
		// Because j starts above i, each pair is joined once, giving size*(size-1)/2 edges per
		// clique. For example, size 4 gives 6 + 6 edges, plus the bridge for 13.
		for (List<CyNode> group : List.of(a, b))
			for (int i = 0; i < size; i++)
				for (int j = i + 1; j < size; j++)
					edge(network, group.get(i), group.get(j), 1.0);
		edge(network, a.get(0), b.get(0), 0.05);
		return network;
	}

	/**
	 * Returns the column value of the first node with that name, or null when that value is unset.
	 * A name that no node has throws.
	 */
	public static Integer value(CyNetwork network, String name, String column) {
		for (CyNode node : network.getNodeList())
			if (name.equals(network.getRow(node).get(CyNetwork.NAME, String.class)))
				return network.getRow(node).get(column, Integer.class);
		throw new IllegalArgumentException(name);
	}

	/** A monitor that keeps what it is told. */
	public static class Monitor implements TaskMonitor {
		/**
		 * Status messages and shown messages go into this one list in the order they arrive.
		 */
		public final List<String> messages = new ArrayList<>();
		public void setTitle(String title) {}
		public void setProgress(double progress) {}
		public void setStatusMessage(String message) { messages.add(message); }
		public void showMessage(Level level, String message) { messages.add(message); }
	}
}
