/*
 * Stand-in for the host toolkit's atom (the toolkit can't be had): element, charge, implicit
 * hydrogens, coordinates, stereo parity, labels and the bonds of one atom of a Molecule.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class MolAtom {
	int atno;
	int charge;
	int implicitH;
	double x, y, z;
	int parity;
	int atomMap;
	int stereoGroupType;
	String extraLabel;
	final List<MolBond> bonds = new ArrayList<>();

	public MolAtom(int atno) {
		this.atno = atno;
	}

	MolAtom copy() {
		MolAtom a = new MolAtom(atno);
		a.charge = charge; a.implicitH = implicitH;
		a.x = x; a.y = y; a.z = z;
		a.parity = parity; a.atomMap = atomMap; a.stereoGroupType = stereoGroupType;
		a.extraLabel = extraLabel;
		return a;
	}

	public int getAtno() { return atno; }
	public int getCharge() { return charge; }
	public int getImplicitHcount() { return implicitH; }
	public void setImplicitHcount(int h) { implicitH = h; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public void setXYZ(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	public int getBondCount() { return bonds.size(); }
	public MolBond getBond(int i) { return bonds.get(i); }
	public void setExtraLabel(String label) { extraLabel = label; }
	public String getExtraLabel() { return extraLabel; }
	public void setAtomMap(int map) { atomMap = map; }
	public void setStereoGroupType(int type) { stereoGroupType = type; }

	/** The neighbour across bond i. */
	public MolAtom getLigand(int i) { return bonds.get(i).getOtherAtom(this); }
}
