/* Stand-in for the Cytoscape host API (not the real library): only the members this app calls. */
package org.cytoscape.work;

public interface TaskMonitor {
	enum Level { INFO, WARN }

	void setTitle(String title);
	void setProgress(double progress);
	void setStatusMessage(String message);
	void showMessage(Level level, String message);
}
