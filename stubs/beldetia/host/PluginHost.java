/*
 * Stand-in for the host program that loads plugins (it can't be had):
 *   PluginHost [-display] <PluginClassName> [key=value ...] <SMILES or file> ...
 * creates beldetia.marvin.calculations.<PluginClassName>, sets its parameters and runs it on each
 * molecule, printing through <PluginClassName>Output where that class exists, or showing the
 * result in a window through <PluginClassName>Display with -display.
 */
package beldetia.host;

import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.MultipleMoleculeDisplay;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.CalculatorPluginOutput;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import javax.swing.JFrame;
import javax.swing.JLabel;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PluginHost {
	private static final String PACKAGE = "beldetia.marvin.calculations.";

	public static void main(String[] args) throws Exception {
		int first = 0;
		boolean display = args.length > 0 && args[0].equals("-display");
		if (display) first++;
		if (args.length <= first) {
			System.err.println("Usage: PluginHost [-display] <PluginClassName> [key=value ...] <SMILES or file> ...");
			System.exit(2);
		}
		String name = args[first];
		Properties params = new Properties();
		List<Molecule> molecules = new ArrayList<>();
		for (int i = first + 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0 && args[i].substring(0, eq).matches("[a-z][A-Za-z0-9]*")) {
				params.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
			} else if (new File(args[i]).isFile()) {
				MolImporter importer = new MolImporter(new File(args[i]));
				for (Molecule m; (m = importer.read()) != null; ) molecules.add(m);
			} else {
				molecules.add(MolImporter.importMol(args[i], "smiles"));
			}
		}
		CalculatorPlugin plugin = (CalculatorPlugin) Class.forName(PACKAGE + name).getDeclaredConstructor().newInstance();
		plugin.setParameters(params);
		if (display) {
			for (Molecule m : molecules) show(name, plugin, m);
			return;
		}
		CalculatorPluginOutput output;
		try {
			output = (CalculatorPluginOutput) Class.forName(PACKAGE + name + "Output").getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			output = new CalculatorPluginOutput();
		}
		output.setPlugin(plugin);
		output.setParameters(params);
		output.setOutputStream(System.out);
		for (Molecule m : molecules) {
			try {
				plugin.setMolecule(m);
				if (plugin.run()) {
					System.out.print(output.getResult(m));
				} else {
					System.out.println(plugin.getErrorMessage());
				}
			} catch (PluginException e) {
				System.out.println(e.getMessage());
			}
			System.out.flush();
		}
		output.close(molecules.size());
	}

	/** Opens a window with the plugin's display of its result on mol, or the error message. */
	private static void show(String name, CalculatorPlugin plugin, Molecule mol) throws Exception {
		MultipleMoleculeDisplay display = (MultipleMoleculeDisplay) Class.forName(PACKAGE + name + "Display").getDeclaredConstructor().newInstance();
		display.setPlugin(plugin);
		JFrame frame = new JFrame(display.getTitle());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		String error;
		try {
			plugin.setMolecule(mol);
			plugin.setProgressMonitor(display.getProgressMonitor(frame));
			error = plugin.run() ? null : plugin.getErrorMessage();
		} catch (PluginException e) {
			error = e.getMessage();
		}
		frame.add(error == null ? display.getComponent() : new JLabel(error));
		frame.pack();
		frame.setVisible(true);
	}
}
