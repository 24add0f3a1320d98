package beldetia.calculations;

import beldetia.struc.Molecule;

/** Placeholder until the [oen] issue. */
public class Charge {
	public void setMolecule(Molecule m) { throw new UnsupportedOperationException("[oen]"); }
	public void calcCharges() { throw new UnsupportedOperationException("[oen]"); }
	public void calcMajorResonanceCharge() { throw new UnsupportedOperationException("[oen]"); }
	public boolean getCriticalErrorFlag() { throw new UnsupportedOperationException("[oen]"); }
	public double getSigmaOEN(int i) { throw new UnsupportedOperationException("[oen]"); }
	public double getPiOEN(int i) { throw new UnsupportedOperationException("[oen]"); }
}
