/*
 * Stand-in for the host toolkit's progress monitor interface (the toolkit can't be had).
 */
package beldetia.common.util;

public interface MProgressMonitor {
	void initProgressMonitor(String note, int min, int max);
	void setProgressValue(int value);
	boolean isCanceled();
	/** A monitor for a sub-task, or null. */
	MProgressMonitor getChild();
}
