package beldetia.calculations;

import beldetia.struc.Molecule;

/** Placeholder until the [polarizability] issue. */
public class TholePolarizability {
	public void setMolecule(Molecule m) { throw new UnsupportedOperationException("[polarizability]"); }
	public void calcPolTensor() { throw new UnsupportedOperationException("[polarizability]"); }
	public boolean getCriticalErrorFlag() { throw new UnsupportedOperationException("[polarizability]"); }
	public double getAveragePolComp() { throw new UnsupportedOperationException("[polarizability]"); }
	public double[] getPrincipalPolComp() { throw new UnsupportedOperationException("[polarizability]"); }
}
