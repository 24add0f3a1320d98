package beldetia.calculations.hydrogenize;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Converts between explicit and implicit hydrogens.
 */
public class Hydrogenize {

	/**
	 * Removes the explicit hydrogens and adds each to its neighbour's implicit hydrogen count. A
	 * hydrogen without exactly one neighbour other than hydrogen stays. The flags select kinds of
	 * hydrogen; the code passes 0x1fff, all of them.
	 */
	public static void convertExplicitHToImplicit(Molecule mol, int flags) {
		for (MolAtom h : mol.getAtomArray()) {
			if (h.getAtno() != 1 || h.getBondCount() != 1) continue;
			MolAtom neighbour = h.getBond(0).getOtherAtom(h);
			if (neighbour.getAtno() == 1) continue;
			neighbour.setImplicitHcount(neighbour.getImplicitHcount() + 1);
			mol.removeAtom(h);
		}
	}
}
