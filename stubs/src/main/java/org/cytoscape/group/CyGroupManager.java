/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.group;

import java.util.LinkedHashSet;
import java.util.Set;

import org.cytoscape.model.CyNetwork;

/** The groups that exist, by network. */
public class CyGroupManager {
	private final Set<CyGroup> groups = new LinkedHashSet<>();

	void addGroup(CyGroup group) {
		groups.add(group);
	}

	public Set<CyGroup> getGroupSet(CyNetwork network) {
		Set<CyGroup> result = new LinkedHashSet<>();
		for (CyGroup group : groups)
			if (group.getNetwork() == network)
				result.add(group);
		return result;
	}

	public void destroyGroup(CyGroup group) {
		groups.remove(group);
	}
}
