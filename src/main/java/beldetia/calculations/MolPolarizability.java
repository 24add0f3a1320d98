package beldetia.calculations;

import beldetia.struc.Molecule;

/**
 * Molecular polarizability as the sum of the atomic polarizabilities.
 */
public class MolPolarizability {

	/** The sum over all atoms and every implicit hydrogen, in A^3. */
	public static Double calculate(AtomPolarizability atoms) {
		Molecule m = atoms.getMolecule();
		double sum = 0;
		for (int i = 0; i < m.getAtomCount(); i++) {
			sum += atoms.calculate(i) + m.getAtom(i).getImplicitHcount() * atoms.calculate(m.getAtomCount());
		}
		return new Double(sum);
	}
}
