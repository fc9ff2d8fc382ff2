/*
 * Holds the options for an MCL run, shown as Tunables and read by MCLCluster: RunMCL's settings,
 * the edge weights, and whether only the selected nodes are used. The network is pushed in through
 * setNetwork, and each read of the edge-weight getter rebuilds its choices from that network.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.MCL;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.AdvancedProperties;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.NetworkVizProperties;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterAlgorithmContext;
import edu.renvedex.rbvi.clusterMaker2.internal.utils.ModelUtils;

import org.cytoscape.model.CyNetwork;
import org.cytoscape.work.ContainsTunables;
import org.cytoscape.work.Tunable;
import org.cytoscape.work.util.ListSingleSelection;

/**
 * The public fields are read directly, with no getters. Within each group, the Tunables' gravity
 * values set their order on the form.
 */
public class MCLContext implements ClusterAlgorithmContext {
	/**
	 * Package-private and null until setNetwork is called. A null network still works, because the
	 * edge-weight list then offers only "--None--".
	 */
	CyNetwork network;

	@Tunable(description = "Granularity parameter (inflation value)", groups = {"Basic MCL Tuning"}, gravity = 1.0,
	         longDescription = "Higher values give more, smaller clusters", exampleStringValue = "2.5")
	public double inflation_parameter = 2.5;

	/**
	 * Cytoscape puts this Tunable on a getter and setter pair so that the choices can be worked
	 * out when they are read.
	 */
	@Tunable(description = "Edge weights", groups = {"Source for array data"}, params = "displayState=uncollapsed",
	         longDescription = "The edge column holding the weights; edges without a positive weight aren't used.  "+
	                           "If no weight column is used, select ```--None--```",
	         exampleStringValue = "weight", gravity = 2.0)
	public ListSingleSelection<String> getattribute() {
		// Each read rebuilds the list from the numeric edge columns the network has now. The
		// previous choice carries over only if its column is still offered, so a deleted "weight"
		// column loses that choice.
		attribute = ModelUtils.updateEdgeAttributeList(network, attribute);
		return attribute;
	}

	/**
	 * The setter drops its argument, so the field changes only through getattribute.
	 */
	public void setattribute(ListSingleSelection<String> attr) {}
	/**
	 * Null before the first getattribute call; updateEdgeAttributeList accepts a null previous
	 * list.
	 */
	private ListSingleSelection<String> attribute;

	@Tunable(description = "Cluster only selected nodes", groups = {"Source for array data"},
	         longDescription = "Only use the selected nodes, and the edges between them",
	         exampleStringValue = "false", gravity = 3.0)
	public boolean selectedOnly = false;

	/**
	 * 1e-3 is the same value as the 0.001 example.
	 */
	@Tunable(description = "Weak edge weight pruning threshold", groups = {"MCL Advanced Settings"}, gravity = 4.0,
	         longDescription = "Entries at or below this value are set to 0 after each inflation", exampleStringValue = "0.001")
	public double clusteringThresh = 1e-3;

	@Tunable(description = "Number of iterations", groups = {"MCL Advanced Settings"}, gravity = 5.0,
	         longDescription = "The most expansion and inflation steps to run", exampleStringValue = "16")
	public int iterations = 16;

	@Tunable(description = "Maximum residual value", groups = {"MCL Advanced Settings"}, gravity = 6.0,
	         longDescription = "The run stops once the residual is at most this", exampleStringValue = "0.001")
	public double maxResidual = 0.001;

	@Tunable(description = "Maximum number of threads", groups = {"MCL Advanced Settings"}, gravity = 7.0,
	         longDescription = "0 uses all processors but one", exampleStringValue = "0")
	public int maxThreads = 0;

	@Tunable(description = "Force declining residual", groups = {"MCL Advanced Settings"}, gravity = 8.0,
	         longDescription = "Stop as soon as the residual fails to drop", exampleStringValue = "true")
	public boolean forceDecliningResidual = true;

	/**
	 * ContainsTunables pulls the nested object's Tunables into this context's form, and the same
	 * holds for vizProperties below.
	 */
	@ContainsTunables
	public AdvancedProperties advancedAttributes = new AdvancedProperties("__mclCluster", false);

	@ContainsTunables
	public NetworkVizProperties vizProperties = new NetworkVizProperties();

	/**
	 * Takes effect on the next read of getattribute; an already returned list isn't changed.
	 */
	public void setNetwork(CyNetwork net) { network = net; }

	/**
	 * Reads the public field of advancedAttributes each time, so a change made in the form shows
	 * up here.
	 */
	public String getClusterAttribute() { return advancedAttributes.clusterAttribute; }
}
