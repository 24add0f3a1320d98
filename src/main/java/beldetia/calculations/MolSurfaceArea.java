package beldetia.calculations;

import beldetia.struc.Molecule;

/** Placeholder until the [msa] issue. */
public class MolSurfaceArea {
	public void setMolecule(Molecule m) { throw new UnsupportedOperationException("[msa]"); }
	public void setRpobe(double r) { }
	public void calcVDWSA() { throw new UnsupportedOperationException("[msa]"); }
	public void calcSASA() { throw new UnsupportedOperationException("[msa]"); }
	public double getVDWSA() { throw new UnsupportedOperationException("[msa]"); }
	public double getSASA() { throw new UnsupportedOperationException("[msa]"); }
	public double getASAPlus() { throw new UnsupportedOperationException("[msa]"); }
	public double getASANegative() { throw new UnsupportedOperationException("[msa]"); }
	public double getASAHydrophobic() { throw new UnsupportedOperationException("[msa]"); }
	public double getASAPolar() { throw new UnsupportedOperationException("[msa]"); }
	public double getAtomicSA(int i) { throw new UnsupportedOperationException("[msa]"); }
	public Molecule getMolecule() { throw new UnsupportedOperationException("[msa]"); }
	public boolean getCriticalErrorFlag() { throw new UnsupportedOperationException("[msa]"); }
}
