/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.model;

import java.util.LinkedHashSet;
import java.util.Set;

/** The host's list of open networks. */
public class CyNetworkManager {
	private final Set<CyNetwork> networks = new LinkedHashSet<>();

	public void addNetwork(CyNetwork network) {
		networks.add(network);
	}

	public Set<CyNetwork> getNetworkSet() {
		return new LinkedHashSet<>(networks);
	}
}
