/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.model;

import java.util.concurrent.atomic.AtomicLong;

/** Hands out session-unique ids to networks, nodes, edges and groups. */
public final class SUIDFactory {
	private static final AtomicLong next = new AtomicLong(1);

	private SUIDFactory() {}

	public static long getNextSUID() {
		return next.getAndIncrement();
	}
}
