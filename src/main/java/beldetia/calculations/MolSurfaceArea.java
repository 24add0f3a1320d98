package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Calculates the van der Waals and solvent accessible surface area of a molecule by numerical
 * sphere-point sampling (Shrake and Rupley, J. Mol. Biol. 1973, 79, 351) on a 3D structure with
 * explicit hydrogens, and the accessible area by the sign and size of the partial charges.
 */
public class MolSurfaceArea {
	private static final int POINTS = 960;
	/** Partial charges at least this large, in absolute value, make an atom polar. */
	private static final double POLAR_CHARGE = 0.125;
	private static final double[][] SPHERE = new double[POINTS][];
	static {
		// Points spread evenly over the unit sphere along a golden-angle spiral.
		for (int k = 0; k < POINTS; k++) {
			double y = 1 - (2 * k + 1) / (double) POINTS, r = Math.sqrt(1 - y * y), phi = k * Math.PI * (3 - Math.sqrt(5));
			SPHERE[k] = new double[]{Math.cos(phi) * r, y, Math.sin(phi) * r};
		}
	}

	private Molecule molecule;
	private boolean criticalError;
	private double probe = 1.4;
	private double[] atomicArea = new double[0];
	private double vdwArea, sasArea, plus, negative, hydrophobic, polar;

	/** Keeps a 3D copy with explicit hydrogens; the given atoms keep their indexes. */
	public void setMolecule(Molecule mol) {
		molecule = threeDimensional(mol);
		criticalError = CriticalErrorCalculation.calculate(mol) || molecule.getDim() != 3;
	}

	/** A copy of the molecule with 3D coordinates and explicit hydrogens after the given atoms. */
	static Molecule threeDimensional(Molecule mol) {
		Molecule m = mol.cloneMolecule();
		if (m.getDim() != 3) m.clean(3, null);
		else m.addExplicitHydrogens();
		return m;
	}

	public void setProbeRadius(double r) {
		probe = r;
	}

	public Molecule getMolecule() {
		return molecule;
	}

	public boolean getCriticalErrorFlag() {
		return criticalError;
	}

	public void calcVDWSA() {
		vdwArea = calculate(0);
	}

	/** The solvent accessible area, split by the Gasteiger-Marsili partial charge of each atom. */
	public void calcSASA() {
		sasArea = calculate(probe);
		Charge charge = new Charge();
		charge.setMolecule(molecule);
		charge.calcCharges();
		plus = negative = hydrophobic = polar = 0;
		for (int i = 0; i < atomicArea.length; i++) {
			double q = charge.getPartialCharge(i);
			if (q > 0) plus += atomicArea[i];
			if (q < 0) negative += atomicArea[i];
			if (Math.abs(q) < POLAR_CHARGE) hydrophobic += atomicArea[i];
			else polar += atomicArea[i];
		}
	}

	public double getVDWSA() { return vdwArea; }
	public double getSASA() { return sasArea; }
	public double getASAPlus() { return plus; }
	public double getASANegative() { return negative; }
	public double getASAHydrophobic() { return hydrophobic; }
	public double getASAPolar() { return polar; }

	/** The area of atom i in the last calculation. */
	public double getAtomicSA(int i) {
		return atomicArea[i];
	}

	/** Sums the exposed part of each atom's sphere, its radius grown by the given probe radius. */
	private double calculate(double probeRadius) {
		int n = molecule.getAtomCount();
		double[] radius = new double[n];
		double[][] xyz = new double[n][];
		for (int i = 0; i < n; i++) {
			MolAtom a = molecule.getAtom(i);
			radius[i] = bondiRadius(a.getAtno()) + probeRadius;
			xyz[i] = new double[]{a.getX(), a.getY(), a.getZ()};
		}
		atomicArea = new double[n];
		double total = 0;
		for (int i = 0; i < n; i++) {
			int exposed = 0;
			for (double[] u : SPHERE) {
				double px = xyz[i][0] + radius[i] * u[0], py = xyz[i][1] + radius[i] * u[1], pz = xyz[i][2] + radius[i] * u[2];
				boolean buried = false;
				for (int j = 0; j < n && !buried; j++) {
					double dx = px - xyz[j][0], dy = py - xyz[j][1], dz = pz - xyz[j][2];
					buried = j != i && dx * dx + dy * dy + dz * dz < radius[j] * radius[j];
				}
				if (!buried) exposed++;
			}
			atomicArea[i] = 4 * Math.PI * radius[i] * radius[i] * exposed / POINTS;
			total += atomicArea[i];
		}
		return total;
	}

	/** Bondi's van der Waals radii (J. Phys. Chem. 1964, 68, 441), in Angstrom; 2.0 for other elements. */
	private static double bondiRadius(int atno) {
		switch (atno) {
			case 1: return 1.20;
			case 2: return 1.40;
			case 6: return 1.70;
			case 7: return 1.55;
			case 8: return 1.52;
			case 9: return 1.47;
			case 10: return 1.54;
			case 11: return 2.27;
			case 12: return 1.73;
			case 14: return 2.10;
			case 15: return 1.80;
			case 16: return 1.80;
			case 17: return 1.75;
			case 18: return 1.88;
			case 19: return 2.75;
			case 33: return 1.85;
			case 34: return 1.90;
			case 35: return 1.85;
			case 36: return 2.02;
			case 53: return 1.98;
			case 54: return 2.16;
			default: return 2.0;
		}
	}
}
