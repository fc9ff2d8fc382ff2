/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.model;

public class CyNetworkFactory {
	public CyNetwork createNetwork() {
		return new SimpleNetwork();
	}
}
