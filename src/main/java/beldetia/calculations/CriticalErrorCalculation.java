package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Checks a structure for errors that make every calculation on it meaningless.
 */
public class CriticalErrorCalculation {

	/** Valence electrons of the main-group elements that the check knows, by atomic number. */
	private static final int[] VALENCE_ELECTRONS = new int[54];
	static {
		int[][] table = {{1, 1}, {5, 3}, {6, 4}, {7, 5}, {8, 6}, {9, 7}, {14, 4}, {15, 5}, {16, 6}, {17, 7},
				{33, 5}, {34, 6}, {35, 7}, {53, 7}};
		for (int[] e : table) VALENCE_ELECTRONS[e[0]] = e[1];
	}

	/**
	 * True when an atom's bonds and hydrogens exceed the highest valence that its element and
	 * charge allow, or a hydrogen has more than one neighbour. Aromatic bonds count as single
	 * bonds, so an aromatic atom is flagged only when it is over the limit even then.
	 */
	public static boolean calculate(Molecule mol) {
		for (MolAtom a : mol.getAtomArray()) {
			if (a.getAtno() == 1 && a.getBondCount() > 1) return true;
			int max = highestValence(a.getAtno(), a.getCharge());
			if (max < 0) continue;
			int valence = a.getImplicitHcount();
			for (int i = 0; i < a.getBondCount(); i++) {
				int type = a.getBond(i).getType();
				valence += (type == 4) ? 1 : type;
			}
			if (valence > max) return true;
		}
		return false;
	}

	/** The highest valence, or -1 for an element that the check does not know. */
	private static int highestValence(int atno, int charge) {
		if (atno >= VALENCE_ELECTRONS.length || VALENCE_ELECTRONS[atno] == 0) return -1;
		int electrons = VALENCE_ELECTRONS[atno] - charge;
		// The second period keeps the octet; heavier elements may use all their electrons.
		return (electrons <= 4 || atno > 10) ? Math.max(electrons, 0) : 8 - electrons;
	}
}
