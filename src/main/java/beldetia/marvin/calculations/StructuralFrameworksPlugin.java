package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.struc.Molecule;

/** Placeholder until the [frameworks] issue. */
public class StructuralFrameworksPlugin extends CalculatorPlugin {
	public String getProductName() { throw new UnsupportedOperationException("[frameworks]"); }
	protected void setInputMolecule(Molecule mol) { throw new UnsupportedOperationException("[frameworks]"); }
	public boolean run() { throw new UnsupportedOperationException("[frameworks]"); }
	public Object[] getResultTypes() { throw new UnsupportedOperationException("[frameworks]"); }
	public int getResultDomain(Object type) { throw new UnsupportedOperationException("[frameworks]"); }
	public int getResultCount(Object type) { throw new UnsupportedOperationException("[frameworks]"); }
	public Object getResult(Object type, int index) { throw new UnsupportedOperationException("[frameworks]"); }
	public String getResultAsString(Object type, int index, Object result) { throw new UnsupportedOperationException("[frameworks]"); }
	public String getTypeString(Object type) { throw new UnsupportedOperationException("[frameworks]"); }
}
