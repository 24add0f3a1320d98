/*
 * Stand-in for the host plugin framework's plugin output (the framework can't be had): by default
 * a line a result type, its name and its values separated by tabs.
 */
package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class CalculatorPluginOutput {
	protected CalculatorPlugin plugin;
	protected OutputStream out;

	public void setPlugin(CalculatorPlugin plugin) { this.plugin = plugin; }
	public CalculatorPlugin getPlugin() { return plugin; }

	public void setParameters(Properties params) throws PluginException {
	}

	/** True when the output writes molecules. */
	public boolean isMolecular() {
		return false;
	}

	public void setOutputStream(OutputStream out) throws IOException {
		this.out = out;
	}

	public void close(int totalCount) throws IOException {
		if (out != null) out.flush();
	}

	/** The results of the plugin's last run on mol, as text. */
	public String getResult(Molecule mol) throws PluginException {
		StringBuilder sb = new StringBuilder();
		for (Object type : plugin.getResultTypes()) {
			sb.append(plugin.getTypeString(type));
			for (int i = 0; i < plugin.getResultCount(type); i++) {
				sb.append('\t').append(plugin.getResultAsString(type, i, plugin.getResult(type, i)));
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
