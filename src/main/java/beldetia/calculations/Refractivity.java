package beldetia.calculations;

import beldetia.struc.Molecule;

/** Placeholder until the [refractivity] issue. */
public class Refractivity {
	public void setMolecule(Molecule m) { throw new UnsupportedOperationException("[refractivity]"); }
	public void calcAtomicRefrac() { throw new UnsupportedOperationException("[refractivity]"); }
	public boolean getCriticalErrorFlag() { throw new UnsupportedOperationException("[refractivity]"); }
	public double getRefractivity() { throw new UnsupportedOperationException("[refractivity]"); }
	public double[] getAtomRefracIncrement(int i) { throw new UnsupportedOperationException("[refractivity]"); }
}
