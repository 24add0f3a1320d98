package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPluginOutput;
import beldetia.struc.Molecule;

/** Placeholder until the [stereoisomers] issue. */
public class MultipleMoleculeOutput extends CalculatorPluginOutput {
	public static final int TYPE_COUNT = 0;
	public static final int TYPE_STRUCTURES = 1;

	public String getResult(Molecule mol, int type) { throw new UnsupportedOperationException("[stereoisomers]"); }
}
