/*
 * Stand-in for the host toolkit's bond (the toolkit can't be had): type 1, 2, 3 or 4 (aromatic),
 * its Kekule order, and the cis/trans flags of a double bond relative to two reference atoms.
 */
package beldetia.struc;

public class MolBond {
	public static final int CIS = 64;
	public static final int TRANS = 128;
	/** Cis/trans marked as undefined ("either"). */
	public static final int CTUNSPEC = CIS | TRANS;

	final MolAtom atom1, atom2;
	int type;
	/** Bond order of the Kekule structure; equals type unless the bond is aromatic. */
	int order;
	MolAtom ctAtom1, ctAtom4;
	int stereo2;

	public MolBond(MolAtom a1, MolAtom a2, int type) {
		atom1 = a1; atom2 = a2; this.type = type; order = type;
	}

	public MolAtom getAtom1() { return atom1; }
	public MolAtom getAtom2() { return atom2; }
	public int getType() { return type; }

	public MolAtom getOtherAtom(MolAtom a) { return a == atom1 ? atom2 : atom1; }

	public MolAtom getCTAtom1() { return ctAtom1 != null ? ctAtom1 : firstLigand(atom1, atom2); }
	public MolAtom getCTAtom4() { return ctAtom4 != null ? ctAtom4 : firstLigand(atom2, atom1); }

	private static MolAtom firstLigand(MolAtom end, MolAtom other) {
		for (MolBond b : end.bonds) {
			if (b.getOtherAtom(end) != other) return b.getOtherAtom(end);
		}
		return null;
	}

	/** Sets the cis/trans flag: CIS or TRANS for a1 (beside one end) against a4 (beside the other). */
	public void setStereo2Flags(MolAtom a1, MolAtom a4, int flag) {
		if (isLigandOf(a1, atom2) && !isLigandOf(a1, atom1)) {
			MolAtom t = a1; a1 = a4; a4 = t;
		}
		ctAtom1 = a1; ctAtom4 = a4; stereo2 = flag;
	}

	/** CIS or TRANS of a1 against a4, or the undefined flag (0 or CTUNSPEC). */
	int getStereo2(MolAtom a1, MolAtom a4) {
		if (stereo2 != CIS && stereo2 != TRANS) return stereo2;
		if (isLigandOf(a1, atom2) && !isLigandOf(a1, atom1)) {
			MolAtom t = a1; a1 = a4; a4 = t;
		}
		boolean flip = (a1 != getCTAtom1()) ^ (a4 != getCTAtom4());
		return flip ? CIS + TRANS - stereo2 : stereo2;
	}

	private boolean isLigandOf(MolAtom a, MolAtom end) {
		for (MolBond b : end.bonds) {
			if (b != this && b.getOtherAtom(end) == a) return true;
		}
		return false;
	}
}
