/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.application;

import org.cytoscape.model.CyNetwork;

/** Holds the network the user is working on. */
public class CyApplicationManager {
	private CyNetwork current;

	public CyNetwork getCurrentNetwork() {
		return current;
	}

	public void setCurrentNetwork(CyNetwork network) {
		current = network;
	}
}
