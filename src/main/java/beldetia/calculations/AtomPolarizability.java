package beldetia.calculations;

import beldetia.struc.Molecule;

/** Placeholder until the [polarizability] issue. */
public class AtomPolarizability {
	public AtomPolarizability(Molecule m) { throw new UnsupportedOperationException("[polarizability]"); }
	public Molecule getMolecule() { throw new UnsupportedOperationException("[polarizability]"); }
	public double calculate(int i) { throw new UnsupportedOperationException("[polarizability]"); }
}
