/*
 * Stand-in for the host toolkit's structure cleaning utilities (the toolkit can't be had).
 */
package beldetia.marvin.util;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class CleanUtil {
	/** Marks each double bond whose cis/trans is possible but not defined as "either". */
	public static void setCTCrossedBond(Molecule mol) {
		for (int i = 0; i < mol.getBondCount(); i++) {
			MolBond b = mol.getBond(i);
			if (b.getType() != 2 || b.getCTAtom1() == null || b.getCTAtom4() == null) continue;
			int s = mol.getStereo2(b, b.getCTAtom1(), b.getCTAtom4(), false);
			if (s != MolBond.CIS && s != MolBond.TRANS && mol.canBeCT(mol.indexOf(b.getAtom1()), mol.indexOf(b.getAtom2()))) {
				b.setStereo2Flags(b.getCTAtom1(), b.getCTAtom4(), MolBond.CTUNSPEC);
			}
		}
	}

	/** The same marking, drawn as a wavy bond in the host. */
	public static void setCTWigglyBond(Molecule mol) {
		setCTCrossedBond(mol);
	}
}
