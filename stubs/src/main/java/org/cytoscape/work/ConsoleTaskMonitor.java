/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work;

/** Prints what a task reports to standard output; progress only at each tenth. */
public class ConsoleTaskMonitor implements TaskMonitor {
	private int tenths = -1;

	public void setTitle(String title) {
		System.out.println("== " + title);
		tenths = -1;
	}

	public void setProgress(double progress) {
		int now = (int) Math.floor(progress * 10);
		if (now != tenths)
			System.out.println("   progress " + (now * 10) + "%");
		tenths = now;
	}

	public void setStatusMessage(String message) {
		System.out.println("   " + message);
	}

	public void showMessage(Level level, String message) {
		System.out.println("[" + level + "] " + message);
	}
}
