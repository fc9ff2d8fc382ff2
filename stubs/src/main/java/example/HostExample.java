/*
 * Plays the host (the Cytoscape desktop is not rebuilt here) with the stand-in API: it loads the
 * example network, makes it current, starts the app through CyActivator, sets each registered
 * algorithm's task as a user would and runs it through the task manager, printing what each finds.
 * With "treecut" it opens the row tree cut window instead, and with "plot" UMAP shows its plot.
 */
package example;

import edu.renvedex.rbvi.clusterMaker2.internal.CyActivator;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.dimensionalityReduction.umapLocal.UMAPLocal;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.dimensionalityReduction.umapLocal.UMAPLocalTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.LeidenLocal.LeidenLocalCluster;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.LeidenLocal.LeidenLocalTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.MCL.MCLCluster;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.MCL.MCLClusterTaskFactory;
import edu.renvedex.rbvi.clusterMaker2.internal.treeview.ListHeaderInfo;
import edu.renvedex.rbvi.clusterMaker2.internal.treeview.dendroview.TreeCutWindow;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.cytoscape.application.CyApplicationManager;
import org.cytoscape.group.CyGroupFactory;
import org.cytoscape.group.CyGroupManager;
import org.cytoscape.model.CyNetwork;
import org.cytoscape.model.CyNetworkFactory;
import org.cytoscape.model.CyNetworkManager;
import org.cytoscape.model.CyNode;
import org.cytoscape.service.util.CyServiceRegistrar;
import org.cytoscape.work.ConsoleTaskMonitor;
import org.cytoscape.work.SynchronousTaskManager;
import org.cytoscape.work.TaskIterator;

public class HostExample {
	private static final Path DIR = Path.of("stubs", "example");

	public static void main(String[] args) throws Exception {
		List<String> options = Arrays.asList(args);
		CyServiceRegistrar registrar = host();
		CyNetwork network = readNetwork(registrar.getService(CyNetworkFactory.class),
		                                DIR.resolve("edges.tsv"), DIR.resolve("nodes.tsv"));
		registrar.getService(CyNetworkManager.class).addNetwork(network);
		registrar.getService(CyApplicationManager.class).setCurrentNetwork(network);

		if (options.contains("treecut")) {
			List<String[]> tree = new ArrayList<>();
			for (String line : Files.readAllLines(DIR.resolve("tree.tsv")))
				tree.add(line.split("\t"));
			// the rows are the leaves in the order the tree file first names them
			Set<String> rows = new LinkedHashSet<>();
			for (String[] row : tree)
				rows.addAll(List.of(row[1], row[2]));
			for (String[] row : tree)
				rows.remove(row[0]);
			SwingUtilities.invokeLater(() -> new TreeCutWindow(network, new ListHeaderInfo(new ArrayList<>(rows)), tree));
			return;
		}

		new CyActivator().start(registrar);
		// In Cytoscape, SynchronousTaskManager is an interface obtained as a service; this stub
		// class is built directly and takes its monitor in the constructor.
		SynchronousTaskManager taskManager = new SynchronousTaskManager(new ConsoleTaskMonitor());

		UMAPLocal umap = (UMAPLocal) registrar.getService(UMAPLocalTaskFactory.class).createTaskIterator().next();
		umap.context.attributeList.nodeAttributeList.setSelectedValues(
				umap.context.attributeList.nodeAttributeList.getPossibleValues());
		umap.context.showScatterPlot = options.contains("plot");
		taskManager.execute(new TaskIterator(umap));
		System.out.println("UMAP coordinates:\n" + umap.getResults(String.class));

		LeidenLocalCluster leiden = (LeidenLocalCluster) registrar.getService(LeidenLocalTaskFactory.class).createTaskIterator().next();
		leiden.context.getattribute().setSelectedValue("weight");
		leiden.context.vizProperties.showUI = true;
		taskManager.execute(new TaskIterator(leiden));
		printClusters(network, "Leiden", leiden.context.getClusterAttribute());

		MCLCluster mcl = (MCLCluster) registrar.getService(MCLClusterTaskFactory.class).createTaskIterator().next();
		mcl.context.getattribute().setSelectedValue("weight");
		taskManager.execute(new TaskIterator(mcl));
		printClusters(network, "MCL", mcl.context.getClusterAttribute());
	}

	/** The services that the host offers its apps. */
	public static CyServiceRegistrar host() {
		// In the Cytoscape API, CyServiceRegistrar, CyApplicationManager, CyNetworkFactory,
		// CyNetworkManager, CyGroupManager and CyGroupFactory are interfaces that the desktop
		// implements and registers, so only these stub classes can be made with new, and this host
		// offers just these five services.
		CyServiceRegistrar registrar = new CyServiceRegistrar();
		CyGroupManager groupManager = new CyGroupManager();
		for (Object service : new Object[] {new CyApplicationManager(), new CyNetworkFactory(), new CyNetworkManager(),
		                                    groupManager, new CyGroupFactory(groupManager)})
			registrar.registerService(service, service.getClass(), new Properties());
		return registrar;
	}

	private static void printClusters(CyNetwork network, String algorithm, String column) {
		StringBuilder line = new StringBuilder(algorithm + " clusters:");
		for (CyNode node : network.getNodeList())
			line.append(' ').append(network.getRow(node).get(CyNetwork.NAME, String.class))
			    .append('=').append(network.getRow(node).get(column, Integer.class));
		System.out.println(line);
	}

	/**
	 * Reads edges as "source, target, weight" lines into a Double edge column "weight", and, when
	 * the node file exists, a header "name, column..." then one line per node into Double node
	 * columns, an empty field leaving no value.
	 */
	static CyNetwork readNetwork(CyNetworkFactory factory, Path edges, Path nodes) throws IOException {
		CyNetwork network = factory.createNetwork();
		network.getRow(network).set(CyNetwork.NAME, edges.getFileName().toString());
		network.getDefaultEdgeTable().createColumn("weight", Double.class, false);
		Map<String, CyNode> byName = new HashMap<>();
		for (String line : Files.readAllLines(edges)) {
			if (line.isBlank())
				continue;
			String[] fields = line.split("\t");
			CyNode source = node(network, byName, fields[0]);
			CyNode target = node(network, byName, fields[1]);
			network.getRow(network.addEdge(source, target, false)).set("weight", Double.valueOf(fields[2]));
		}
		if (nodes == null || !Files.exists(nodes))
			return network;
		List<String> lines = Files.readAllLines(nodes);
		String[] columns = lines.get(0).split("\t");
		for (int column = 1; column < columns.length; column++)
			network.getDefaultNodeTable().createColumn(columns[column], Double.class, false);
		for (String line : lines.subList(1, lines.size())) {
			String[] fields = line.split("\t", -1);
			CyNode node = node(network, byName, fields[0]);
			for (int column = 1; column < columns.length; column++)
				network.getRow(node).set(columns[column], fields[column].isEmpty() ? null : Double.valueOf(fields[column]));
		}
		return network;
	}

	private static CyNode node(CyNetwork network, Map<String, CyNode> byName, String name) {
		return byName.computeIfAbsent(name, key -> {
			CyNode node = network.addNode();
			network.getRow(node).set(CyNetwork.NAME, key);
			return node;
		});
	}
}
