package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Atomic polarizabilities from atomic hybrid polarizabilities, chosen by element and
 * hybridization.
 */
public class AtomPolarizability {
	// Miller's atomic hybrid polarizabilities in A^3 (J. Am. Chem. Soc. 1990, 112, 8533).
	static final double H = 0.387, F = 0.296, CL = 2.315, BR = 3.013, I = 5.415, P_TE = 1.538;
	static final double C_TE = 1.061, C_TR = 1.352, C_DI = 1.283;
	static final double N_TE = 0.964, N_TR2 = 1.030, N_PI2 = 1.090, N_DI = 0.956;
	static final double O_TE = 0.637, O_TR4 = 0.569, O_PI2 = 0.274;
	static final double S_TE = 3.000, S_TR4 = 3.729, S_PI2 = 2.700;

	private final Molecule molecule;

	public AtomPolarizability(Molecule mol) {
		molecule = mol;
	}

	public Molecule getMolecule() {
		return molecule;
	}

	/**
	 * The polarizability of atom i without its hydrogens; for i equal to the atom count, that of
	 * one hydrogen. NaN for an element without a value.
	 */
	public double calculate(int i) {
		if (i == molecule.getAtomCount()) return H;
		MolAtom a = molecule.getAtom(i);
		int doubles = 0, triples = 0, aromatic = 0;
		for (int j = 0; j < a.getBondCount(); j++) {
			int t = a.getBond(j).getType();
			if (t == 2) doubles++;
			else if (t == 3) triples++;
			else if (t == 4) aromatic++;
		}
		boolean linear = triples > 0 || doubles > 1, trigonal = doubles > 0 || aromatic > 0;
		switch (a.getAtno()) {
			case 1: return H;
			case 6: return linear ? C_DI : trigonal ? C_TR : C_TE;
			case 7:
				if (triples > 0) return N_DI;
				if (doubles > 0 || (aromatic > 0 && a.getBondCount() + a.getImplicitHcount() == 2)) return N_TR2;
				return aromatic > 0 ? N_PI2 : N_TE;
			case 8: return doubles > 0 ? O_TR4 : aromatic > 0 ? O_PI2 : O_TE;
			case 16: return doubles > 0 ? S_TR4 : aromatic > 0 ? S_PI2 : S_TE;
			case 9: return F;
			case 15: return P_TE;
			case 17: return CL;
			case 35: return BR;
			case 53: return I;
			default: return Double.NaN;
		}
	}
}
