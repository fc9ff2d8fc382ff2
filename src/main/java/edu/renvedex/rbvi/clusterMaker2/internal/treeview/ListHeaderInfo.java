/*
 * Row headers made from a list of row names, one field each.
 */
package edu.renvedex.rbvi.clusterMaker2.internal.treeview;

import java.util.List;

public class ListHeaderInfo implements HeaderInfo {
	private final List<String> names;

	public ListHeaderInfo(List<String> names) {
		this.names = List.copyOf(names);
	}

	public String[] getHeader(int i) { return new String[] {names.get(i)}; }
	public int getNumHeaders() { return names.size(); }
	public int getHeaderIndex(String name) { return names.indexOf(name); }
}
