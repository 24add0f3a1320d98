/*
 * Stand-in for the host toolkit's progress dialog (the toolkit can't be had), over
 * javax.swing.ProgressMonitor.
 */
package beldetia.marvin.swing;

import beldetia.common.util.MProgressMonitor;

import javax.swing.ProgressMonitor;
import java.awt.Component;

public class MDialogProgressMonitor implements MProgressMonitor {
	private final Component parent;
	private final String title;
	private ProgressMonitor monitor;
	private int millisToDecide = 500, millisToPopup = 2000;

	public MDialogProgressMonitor(Component parent, String title) {
		this.parent = parent;
		this.title = title;
	}

	/** The last argument, the toolkit's dialog style, has no counterpart in Swing's monitor. */
	public MDialogProgressMonitor(Component parent, String title, int style) {
		this(parent, title);
	}

	public void setMillisToDecideToPopup(int millis) {
		millisToDecide = millis;
		if (monitor != null) monitor.setMillisToDecideToPopup(millis);
	}

	public void setMillisToPopup(int millis) {
		millisToPopup = millis;
		if (monitor != null) monitor.setMillisToPopup(millis);
	}

	@Override
	public void initProgressMonitor(String note, int min, int max) {
		monitor = new ProgressMonitor(parent, title, note, min, max);
		monitor.setMillisToDecideToPopup(millisToDecide);
		monitor.setMillisToPopup(millisToPopup);
	}

	@Override
	public void setProgressValue(int value) {
		if (monitor != null) monitor.setProgress(value);
	}

	@Override
	public boolean isCanceled() {
		return monitor != null && monitor.isCanceled();
	}

	@Override
	public MProgressMonitor getChild() {
		return null;
	}
}
