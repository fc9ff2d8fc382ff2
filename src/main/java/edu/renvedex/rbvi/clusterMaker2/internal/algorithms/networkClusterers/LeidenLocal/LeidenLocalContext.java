/*
 * Holds the options for a local Leiden run, shown as Tunables and read by LeidenLocalCluster. The
 * network is pushed in through setNetwork. Each call to the edge-weight getter rebuilds its choice
 * list from that network's edge columns. The validation of resolution, beta and iteration count
 * happens in the cluster task, not here.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.LeidenLocal;

import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.AdvancedProperties;
import edu.renvedex.rbvi.clusterMaker2.internal.algorithms.networkClusterers.NetworkVizProperties;
import edu.renvedex.rbvi.clusterMaker2.internal.api.ClusterAlgorithmContext;
import edu.renvedex.rbvi.clusterMaker2.internal.utils.ModelUtils;

import org.cytoscape.model.CyNetwork;
import org.cytoscape.work.ContainsTunables;
import org.cytoscape.work.Tunable;
import org.cytoscape.work.swing.TunableUIHelper;
import org.cytoscape.work.util.ListSingleSelection;

public class LeidenLocalContext implements ClusterAlgorithmContext {
	/**
	 * LeidenLocalCluster compares the selected objective against the literal "modularity". These
	 * values must match that literal, or every run is treated as CPM.
	 */
	static final String MODULARITY = "modularity";
	static final String CPM = "CPM";

	/**
	 * Package-private and set only through setNetwork. The attribute getter reads it every time it
	 * is called.
	 */
	CyNetwork network;

	@Tunable(description = "Edge weights",
	   groups = {"Source for array data"}, params = "displayState=uncollapsed",
	   longDescription = "The edge column containing the weights to be used for the clustering.  "+
	                     "Higher weights must mean that the nodes are more similar.  Edges without a weight, or "+
						 "with a weight that isn't positive, aren't used.  If no weight column is used, select ```--None--```",
		exampleStringValue = "weight", gravity = 1.0)
	public ListSingleSelection<String> getattribute() {
		// Rebuilt on every read, with the previous selection passed in, so the choices follow the
		// current network's edge columns.
		attribute = ModelUtils.updateEdgeAttributeList(network, attribute);
		return attribute;
	};

	/**
	 * Ignores its argument. The selection lives in the object that the getter returns and
	 * refreshes.
	 */
	public void setattribute(ListSingleSelection<String> attr) {}
	private ListSingleSelection<String> attribute;

	@Tunable(description = "Cluster only selected nodes", groups = {"Source for array data"},
		longDescription = "Only use the selected nodes, and the edges between them",
		exampleStringValue = "false", gravity = 2.0)
  public boolean selectedOnly = false;

	@Tunable(description = "Objective function", gravity = 3.0,
	         longDescription = "Whether to optimize modularity or the Constant Potts Model (CPM).  "+
		                       "With CPM, the resolution parameter is the density that communities need "+
			                     "to have, so it usually needs to be much less than 1.",
		     groups = {"Leiden Settings"},
		     exampleStringValue = "modularity",
			 tooltip = "<html>With CPM, the resolution parameter is the density that communities<br/>"+
	                                   "need to have, so it usually needs to be much less than 1.</html>")
  public ListSingleSelection<String> objective_function = new ListSingleSelection<>(MODULARITY, CPM);

	/**
	 * Must not be negative; LeidenLocalCluster throws before clustering if it is.
	 */
	@Tunable(description = "Resolution parameter", gravity = 4.0, exampleStringValue = "1.0",
		groups = {"Leiden Settings"}, tooltip = "<html>Higher resolutions find more, smaller communities, and<br/>"+
	                                   "lower resolutions find fewer, larger communities.</html>",
		longDescription = "Higher resolutions find more, smaller communities, and lower resolutions find fewer, larger communities.")
  public double resolution_parameter = 1.0;

	/**
	 * Must not be negative; LeidenLocalCluster throws before clustering if it is.
	 */
	@Tunable(description = "Beta value", groups = {"Leiden Settings"}, gravity = 5.0,
	         longDescription = "How random the refinement step of the algorithm is",
		     exampleStringValue = "0.01")
  public double beta = 0.01;

	@Tunable(description = "Maximum number of iterations", groups = {"Leiden Settings"}, gravity = 6.0,
		     longDescription = "Each iteration may improve the communities further.  It stops sooner if nothing changes.",
		     exampleStringValue = "10")
	public int n_iterations = 10;

	/**
	 * Passed to RunLeiden together with the other settings.
	 */
	@Tunable(description = "Random seed", groups = {"Leiden Settings"}, gravity = 7.0,
	         longDescription = "The same seed always gives the same communities for the same network",
		     exampleStringValue = "1")
	public int seed = 1;

	@ContainsTunables
	public AdvancedProperties advancedAttributes =
	           new AdvancedProperties("__leidenLocalCluster", false);

	@ContainsTunables
	public NetworkVizProperties vizProperties = new NetworkVizProperties();

	public LeidenLocalContext() {
		// Nothing to do here
	}

	public void setNetwork(CyNetwork net) { network = net; }
	public CyNetwork getNetwork() { return network; }

	/**
	 * The helper is ignored, so nothing in this context depends on the UI.
	 */
	public void setUIHelper(TunableUIHelper h) {}

	public String getClusterAttribute() { return advancedAttributes.clusterAttribute; }
}
