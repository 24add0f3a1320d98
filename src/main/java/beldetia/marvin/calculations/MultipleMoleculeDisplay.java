package beldetia.marvin.calculations;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.plugin.CalculatorPlugin;

import java.awt.Component;

/** Placeholder until the [display] issue. */
public class MultipleMoleculeDisplay {
	public void setPlugin(CalculatorPlugin p) { throw new UnsupportedOperationException("[display]"); }
	public CalculatorPlugin getPlugin() { throw new UnsupportedOperationException("[display]"); }
	public String getTitle() { throw new UnsupportedOperationException("[display]"); }
	protected int getViewDim() { return 2; }
	public MProgressMonitor getProgressMonitor(Component parent) { return null; }
	public Component getComponent() { throw new UnsupportedOperationException("[display]"); }
}
