/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work.swing;

/** The host hands this to a context that builds its own Tunable UI; no member is called here. */
public interface TunableUIHelper {
}
