package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Calculates the molar refractivity (sodium D line, cm3/mol) as a sum of atomic refractions, the
 * double and triple bond increments split over the two atoms of the bond, aromatic rings taken in
 * their Kekule form.
 */
public class Refractivity {
	// Vogel's atomic and group refractions (J. Chem. Soc. 1948, 1833); the oxygen, nitrogen and sulfur
	// values are his group values less the C and H that they hold.
	static final double C = 2.591, H = 1.028, C_C_DOUBLE = 1.575, C_C_TRIPLE = 1.977;
	static final double O_ETHER = 1.764, O_HYDROXYL = 2.546 - H, O_CARBONYL = 4.601 - C;
	static final double N_PRIMARY = 4.438 - 2 * H, N_SECONDARY = 3.610 - H, N_TERTIARY = 2.744, N_NITRILE = 5.459 - C;
	static final double S_SULFIDE = 7.921, S_THIOL = 8.757 - H;
	static final double F = 0.81, CL = 5.844, BR = 8.741, I = 13.954;

	private Molecule molecule;
	private boolean criticalError;
	/** Per atom: the sum, the atom's own value and that of its implicit hydrogens. */
	private double[][] increments = new double[0][];
	private double refractivity;

	public void setMolecule(Molecule mol) {
		molecule = mol.cloneMolecule();
		molecule.dearomatize();
		criticalError = CriticalErrorCalculation.calculate(mol);
	}

	public boolean getCriticalErrorFlag() {
		return criticalError;
	}

	public void calcAtomicRefrac() {
		int n = molecule.getAtomCount();
		increments = new double[n][3];
		refractivity = 0;
		for (int i = 0; i < n; i++) {
			MolAtom a = molecule.getAtom(i);
			increments[i][1] = atomRefraction(a);
			increments[i][2] = a.getImplicitHcount() * H;
			increments[i][0] = increments[i][1] + increments[i][2];
			refractivity += increments[i][0];
		}
	}

	public double getRefractivity() {
		return refractivity;
	}

	/** {sum, atom, implicit hydrogens} of atom i. */
	public double[] getAtomRefracIncrement(int i) {
		return increments[i];
	}

	private static double atomRefraction(MolAtom a) {
		int hydrogens = a.getImplicitHcount(), maxOrder = 1;
		double bondShare = 0;
		for (int j = 0; j < a.getBondCount(); j++) {
			MolBond b = a.getBond(j);
			MolAtom other = b.getOtherAtom(a);
			if (other.getAtno() == 1) hydrogens++;
			maxOrder = Math.max(maxOrder, b.getType());
			if (a.getAtno() == 6 && other.getAtno() == 6 && b.getType() > 1) {
				bondShare += (b.getType() == 2 ? C_C_DOUBLE : C_C_TRIPLE) / 2;
			}
		}
		switch (a.getAtno()) {
			case 1: return H;
			case 6: return C + bondShare;
			case 7:
				if (maxOrder == 3) return N_NITRILE;
				return hydrogens >= 2 ? N_PRIMARY : hydrogens == 1 ? N_SECONDARY : N_TERTIARY;
			case 8: return maxOrder == 2 ? O_CARBONYL : hydrogens > 0 ? O_HYDROXYL : O_ETHER;
			case 16: return hydrogens > 0 ? S_THIOL : S_SULFIDE;
			case 9: return F;
			case 17: return CL;
			case 35: return BR;
			case 53: return I;
			default: return Double.NaN;
		}
	}
}
