/*
 * Stand-in for the host toolkit's molecule (the toolkit can't be had): a plain atom and bond graph
 * with coordinates, stereo parities and properties. Formats, aromaticity, stereo perception and
 * 2D/3D coordinates are handed on to OpenChemLib; explicit hydrogens stay after the other atoms, as
 * OpenChemLib keeps them, so atom indexes and parities are the same on both sides.
 */
package beldetia.struc;

import beldetia.common.util.MProgressMonitor;
import com.actelion.research.chem.AbstractDepictor;
import com.actelion.research.chem.Canonizer;
import com.actelion.research.chem.Depictor2D;
import com.actelion.research.chem.IsomericSmilesCreator;
import com.actelion.research.chem.MolfileCreator;
import com.actelion.research.chem.StereoMolecule;
import com.actelion.research.chem.conf.HydrogenAssembler;
import com.actelion.research.chem.coords.CoordinateInventor;
import com.actelion.research.chem.forcefield.mmff.ForceFieldMMFF94;
import com.actelion.research.gui.generic.GenericRectangle;
import org.openmolecules.chem.conf.gen.ConformerGenerator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Molecule {
	final List<MolAtom> atoms = new ArrayList<>();
	final List<MolBond> bonds = new ArrayList<>();
	final Map<String, Object> properties = new LinkedHashMap<>();
	int dim;
	boolean reaction;
	/** The query features of a molecule read as SMARTS. */
	StereoMolecule query;

	public int getAtomCount() { return atoms.size(); }
	public MolAtom getAtom(int i) { return atoms.get(i); }
	public MolAtom[] getAtomArray() { return atoms.toArray(new MolAtom[0]); }
	public int getBondCount() { return bonds.size(); }
	public MolBond getBond(int i) { return bonds.get(i); }
	public int indexOf(MolAtom a) { return atoms.indexOf(a); }
	public int getDim() { return dim; }
	public void setDim(int d) { dim = d; }
	public boolean isReaction() { return reaction; }
	public void setReaction(boolean b) { reaction = b; }
	public StereoMolecule getQuery() { return query; }
	public void setQuery(StereoMolecule q) { query = q; }

	public void add(MolAtom a) { atoms.add(a); }

	public void add(MolBond b) {
		bonds.add(b);
		b.atom1.bonds.add(b);
		b.atom2.bonds.add(b);
	}

	public void removeBond(MolBond b) {
		bonds.remove(b);
		b.atom1.bonds.remove(b);
		b.atom2.bonds.remove(b);
	}

	public void removeAtom(MolAtom a) {
		for (MolBond b : new ArrayList<>(a.bonds)) removeBond(b);
		atoms.remove(a);
	}

	/** The neighbour indexes of each atom. */
	public int[][] getCtab() {
		int[][] ctab = new int[atoms.size()][];
		for (int i = 0; i < ctab.length; i++) {
			MolAtom a = atoms.get(i);
			ctab[i] = new int[a.bonds.size()];
			for (int j = 0; j < ctab[i].length; j++) ctab[i][j] = indexOf(a.getLigand(j));
		}
		return ctab;
	}

	/** The index of the bond between two atoms, -1 where there is none. */
	public int[][] createBHtab() {
		int n = atoms.size();
		int[][] t = new int[n][n];
		for (int[] row : t) Arrays.fill(row, -1);
		for (int i = 0; i < bonds.size(); i++) {
			int a = indexOf(bonds.get(i).atom1), b = indexOf(bonds.get(i).atom2);
			t[a][b] = t[b][a] = i;
		}
		return t;
	}

	public Molecule cloneMolecule() {
		Molecule m = new Molecule();
		for (MolAtom a : atoms) m.add(a.copy());
		for (MolBond b : bonds) {
			MolBond c = new MolBond(m.mapped(this, b.atom1), m.mapped(this, b.atom2), b.type);
			c.order = b.order;
			c.stereo2 = b.stereo2;
			c.ctAtom1 = b.ctAtom1 == null ? null : m.mapped(this, b.ctAtom1);
			c.ctAtom4 = b.ctAtom4 == null ? null : m.mapped(this, b.ctAtom4);
			m.add(c);
		}
		m.properties.putAll(properties);
		m.dim = dim;
		m.reaction = reaction;
		m.query = query;
		return m;
	}

	private MolAtom mapped(Molecule source, MolAtom a) {
		return atoms.get(source.indexOf(a));
	}

	public Molecule cloneMoleculeWithDocument() { return cloneMolecule(); }

	public void setProperty(String key, Object value) { properties.put(key, value); }
	public Object getProperty(String key) { return properties.get(key); }
	public void clearProperties() { properties.clear(); }

	public int getParity(int i) { return atoms.get(i).parity; }
	public void setParity(int i, int parity) { atoms.get(i).parity = parity; }

	public void setParity(int[] parities, boolean hints) {
		for (int i = 0; i < parities.length; i++) atoms.get(i).parity = parities[i];
	}

	/** True when the double bond between the two atoms can be cis or trans. */
	public boolean canBeCT(int a1, int a2) {
		StereoMolecule m = toOCL(false);
		m.ensureHelperArrays(StereoMolecule.cHelperParities);
		int b = m.getBond(a1, a2);
		return b != -1 && m.getBondOrder(b) == 2 && m.getBondParity(b) != StereoMolecule.cBondParityNone;
	}

	/** CIS (64) or TRANS (128) of a1 against a4 across the bond, another value when undefined. */
	public int getStereo2(MolBond b, MolAtom a1, MolAtom a4, boolean grcheck) {
		return b.getStereo2(a1, a4);
	}

	public void clearCachedInfo(int what) {
		// The stand-in keeps no cached information.
	}

	public void ungroupSgroups() {
		// The stand-in has no S-groups: every atom is already in the graph.
	}

	/** Bonds of aromatic rings become type 4; the Kekule orders are kept for the conversions. */
	public void aromatize() {
		StereoMolecule m = toOCL(false);
		m.ensureHelperArrays(StereoMolecule.cHelperRings);
		for (MolBond b : bonds) {
			if (m.isAromaticBond(m.getBond(indexOf(b.atom1), indexOf(b.atom2)))) b.type = 4;
		}
	}

	/** Aromatic bonds get back their Kekule types. */
	public void dearomatize() {
		for (MolBond b : bonds) b.type = b.order;
	}

	public boolean clean(int d, String options) {
		return clean(d, options, null);
	}

	/**
	 * 2D: coordinates that honour the parities and cis/trans flags. 3D: a conformer with explicit
	 * hydrogens appended after the existing atoms, minimised with MMFF94s+, its energy stored in the
	 * "Energy" property; "CLEAN3D_FAILED" and false when no conformer can be built.
	 */
	public boolean clean(int d, String options, MProgressMonitor monitor) {
		StereoMolecule m = toOCL(true);
		new CoordinateInventor(0).invent(m);
		if (d != 3) {
			for (int i = 0; i < atoms.size(); i++) atoms.get(i).setXYZ(m.getAtomX(i), m.getAtomY(i), 0);
			dim = 2;
			return true;
		}
		// Wedges carry the parities through the hydrogens that the conformer generator adds.
		m.setStereoBondsFromParity();
		StereoMolecule c = new ConformerGenerator(1234L, false).getOneConformerAsMolecule(m);
		if (c == null) {
			setProperty("Energy", "CLEAN3D_FAILED");
			return false;
		}
		double energy = minimise(c, 0);
		takeHydrogensAndCoordinates(c);
		setProperty("Energy", String.valueOf(energy));
		return true;
	}

	/** Each implicit hydrogen of a 3D molecule becomes an explicit atom after the others, placed from its neighbours. */
	public void addExplicitHydrogens() {
		StereoMolecule m = toOCL(true);
		new HydrogenAssembler(m).addImplicitHydrogens();
		// The assembler's bond lengths are those of X-ray structures; the force field's suit the areas.
		minimise(m, atoms.size());
		takeHydrogensAndCoordinates(m);
	}

	/**
	 * Minimises c with MMFF94s+, its first fixed atoms held in place, and returns its energy; NaN,
	 * and c as it was, where MMFF94 has no types for c.
	 */
	private static double minimise(StereoMolecule c, int fixed) {
		try {
			ForceFieldMMFF94.initialize(ForceFieldMMFF94.MMFF94SPLUS);
			ForceFieldMMFF94 ff = new ForceFieldMMFF94(c, ForceFieldMMFF94.MMFF94SPLUS);
			if (fixed > 0) ff.setFixedAtoms(java.util.stream.IntStream.range(0, fixed).toArray());
			ff.minimise();
			double[] pos = ff.getCurrentPositions();
			for (int i = fixed; i < c.getAllAtoms(); i++) {
				c.setAtomX(i, pos[3 * i]); c.setAtomY(i, pos[3 * i + 1]); c.setAtomZ(i, pos[3 * i + 2]);
			}
			return ff.getTotalEnergy();
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/** Appends the hydrogens that c has after this molecule's atoms and takes all 3D coordinates of c. */
	private void takeHydrogensAndCoordinates(StereoMolecule c) {
		c.ensureHelperArrays(StereoMolecule.cHelperNeighbours);
		for (int i = atoms.size(); i < c.getAllAtoms(); i++) {
			MolAtom h = new MolAtom(1);
			MolAtom heavy = atoms.get(c.getConnAtom(i, 0));
			heavy.implicitH--;
			add(h);
			add(new MolBond(heavy, h, 1));
		}
		for (int i = 0; i < atoms.size(); i++) atoms.get(i).setXYZ(c.getAtomX(i), c.getAtomY(i), c.getAtomZ(i));
		dim = 3;
	}

	/** "smiles" (unique, with stereo; also "smiles:u"), "cxsmarts:u", "mol", "sdf" (with properties). */
	public String toFormat(String format) {
		String f = format.toLowerCase();
		if (f.startsWith("smiles")) return IsomericSmilesCreator.createSmiles(canonical());
		if (f.startsWith("cxsmarts")) return IsomericSmilesCreator.createSmarts(canonical());
		if (!f.startsWith("mol") && !f.startsWith("sdf")) throw new IllegalArgumentException("Unknown format: " + format);
		StereoMolecule m = toOCL(true);
		if (dim == 0) new CoordinateInventor(0).invent(m);
		m.setStereoBondsFromParity();
		StringBuilder sb = new StringBuilder(new MolfileCreator(m, dim != 3).getMolfile());
		if (f.startsWith("sdf")) {
			for (Map.Entry<String, Object> e : properties.entrySet()) {
				sb.append("> <").append(e.getKey()).append(">\n").append(e.getValue()).append("\n\n");
			}
			sb.append("$$$$\n");
		}
		return sb.toString();
	}

	private StereoMolecule canonical() {
		StereoMolecule m = toOCL(true);
		new CoordinateInventor(0).invent(m);
		m.setStereoBondsFromParity();
		return new Canonizer(m).getCanMolecule();
	}

	/** A picture of the molecule: from its own 3D coordinates when viewDim is 3, else in 2D. */
	public BufferedImage toImage(int viewDim, int width, int height) {
		StereoMolecule m = toOCL(true);
		if (viewDim == 3 ? dim != 3 : dim != 2) new CoordinateInventor(0).invent(m);
		if (viewDim != 3) m.setStereoBondsFromParity();
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		Depictor2D depictor = new Depictor2D(m);
		depictor.validateView(g, new GenericRectangle(0, 0, width, height), AbstractDepictor.cModeInflateToMaxAVBL);
		depictor.paint(g);
		g.dispose();
		return img;
	}

	/** The OpenChemLib molecule of this graph, atoms in the same order; stereo=true sets the parities. */
	public StereoMolecule toOCL(boolean stereo) {
		StereoMolecule m = new StereoMolecule(atoms.size(), bonds.size());
		for (MolAtom a : atoms) {
			int i = m.addAtom(a.atno);
			m.setAtomCharge(i, a.charge);
			if (dim > 0) {
				m.setAtomX(i, a.x); m.setAtomY(i, a.y); m.setAtomZ(i, a.z);
			}
		}
		for (MolBond b : bonds) {
			m.addBond(indexOf(b.atom1), indexOf(b.atom2), b.order == 3 ? StereoMolecule.cBondTypeTriple
					: b.order == 2 ? StereoMolecule.cBondTypeDouble : StereoMolecule.cBondTypeSingle);
		}
		if (stereo) {
			m.ensureHelperArrays(StereoMolecule.cHelperRings);
			for (int i = 0; i < atoms.size(); i++) m.setAtomParity(i, atoms.get(i).parity, false);
			for (MolBond b : bonds) {
				MolAtom r1 = lowestLigand(b.atom1, b.atom2), r4 = lowestLigand(b.atom2, b.atom1);
				int s = (b.order == 2 && r1 != null && r4 != null) ? b.getStereo2(r1, r4) : 0;
				if (s == MolBond.CIS || s == MolBond.TRANS) {
					m.setBondParity(m.getBond(indexOf(b.atom1), indexOf(b.atom2)),
							s == MolBond.TRANS ? StereoMolecule.cBondParityEor1 : StereoMolecule.cBondParityZor2, false);
				}
			}
			m.setParitiesValid(0);
		}
		return m;
	}

	/** OpenChemLib's reference for a double bond parity: the lowest-indexed neighbour of each end. */
	private MolAtom lowestLigand(MolAtom end, MolAtom other) {
		MolAtom best = null;
		for (MolBond b : end.bonds) {
			MolAtom a = b.getOtherAtom(end);
			if (a != other && (best == null || indexOf(a) < indexOf(best))) best = a;
		}
		return best;
	}

	/** The graph of an OpenChemLib molecule with its perceived parities and cis/trans flags. */
	public static Molecule fromOCL(StereoMolecule m, int dim) {
		m.ensureHelperArrays(StereoMolecule.cHelperParities);
		Molecule mol = new Molecule();
		for (int i = 0; i < m.getAllAtoms(); i++) {
			MolAtom a = new MolAtom(m.getAtomicNo(i));
			a.charge = m.getAtomCharge(i);
			a.implicitH = m.getImplicitHydrogens(i);
			a.parity = m.getAtomParity(i);
			if (dim > 0) a.setXYZ(m.getAtomX(i), m.getAtomY(i), m.getAtomZ(i));
			mol.add(a);
		}
		for (int b = 0; b < m.getAllBonds(); b++) {
			mol.add(new MolBond(mol.atoms.get(m.getBondAtom(0, b)), mol.atoms.get(m.getBondAtom(1, b)), m.getBondOrder(b)));
		}
		for (int b = 0; b < m.getAllBonds(); b++) {
			int p = m.getBondParity(b);
			MolBond nb = mol.bonds.get(b);
			if (nb.order == 2 && (p == StereoMolecule.cBondParityEor1 || p == StereoMolecule.cBondParityZor2)) {
				nb.setStereo2Flags(mol.lowestLigand(nb.atom1, nb.atom2), mol.lowestLigand(nb.atom2, nb.atom1),
						p == StereoMolecule.cBondParityEor1 ? MolBond.TRANS : MolBond.CIS);
			}
		}
		mol.dim = dim;
		return mol;
	}
}
