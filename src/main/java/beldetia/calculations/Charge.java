package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Calculates sigma and pi orbital electronegativities by partial equalization of orbital
 * electronegativity (Gasteiger and Marsili, Tetrahedron 1980, 36, 3219), optionally averaged over
 * the major resonance structures of the molecule.
 */
public class Charge {
	// Gasteiger and Marsili 1980, table 1: a, b, c of a + b*q + c*q^2 for the sigma orbitals.
	private static final double[] H = {7.17, 6.24, -0.56};
	private static final double[][] C = {{7.98, 9.18, 1.88}, {8.79, 9.32, 1.51}, {10.39, 9.45, 0.73}};
	private static final double[][] N = {{11.54, 10.82, 1.36}, {12.87, 11.15, 0.85}, {15.68, 11.70, -0.27}};
	private static final double[][] O = {{14.18, 12.92, 1.39}, {17.07, 13.79, 0.47}};
	private static final double[] S = {10.14, 9.13, 1.38}, F = {14.66, 13.85, 2.31}, CL = {11.00, 9.69, 1.35};
	private static final double[] BR = {10.08, 8.47, 1.16}, I = {9.90, 7.96, 0.96};
	/** The cation electronegativity of hydrogen, which Gasteiger and Marsili set apart. */
	private static final double H_CATION = 20.02;
	// Gasteiger and Saller, Angew. Chem. Int. Ed. Engl. 1985, 24, 687: a, b, c for the pi orbitals;
	// for N, O and S the first row is the atom with a multiple bond, the second the lone-pair donor.
	private static final double[] C_PI = {5.60, 8.93, 2.94};
	private static final double[][] N_PI = {{7.95, 9.73, 2.67}, {4.54, 11.86, 7.32}};
	private static final double[][] O_PI = {{7.91, 14.76, 6.85}, {10.0, 13.86, 9.68}};
	private static final double[][] S_PI = {{6.60, 10.32, 3.72}, {7.73, 8.16, 1.81}};
	private static final double[] F_PI = {7.34, 13.86, 9.68}, CL_PI = {6.50, 11.02, 4.52};
	private static final double[] BR_PI = {5.20, 9.68, 4.48}, I_PI = {4.95, 8.81, 3.86};
	private static final int ITERATIONS = 6;

	private Molecule molecule;
	private int[][] bHtab;
	private boolean criticalError;
	private double[] sigmaOEN = new double[0], piOEN = new double[0], partialCharge = new double[0];

	public void setMolecule(Molecule mol) {
		molecule = mol;
		bHtab = mol.createBHtab();
		criticalError = CriticalErrorCalculation.calculate(mol);
	}

	public boolean getCriticalErrorFlag() {
		return criticalError;
	}

	public double getSigmaOEN(int atom) { return sigmaOEN[atom]; }

	/** The pi orbital electronegativity, NaN for an atom without a pi orbital. */
	public double getPiOEN(int atom) { return piOEN[atom]; }

	/** The Gasteiger-Marsili partial charge of the atom. */
	public double getPartialCharge(int atom) { return partialCharge[atom]; }

	/** Calculates the values of the structure as given. */
	public void calcCharges() {
		double[][] r = calculate(bondTypes(), formalCharges());
		sigmaOEN = r[0];
		piOEN = r[1];
		partialCharge = r[2];
	}

	/**
	 * Calculates the values averaged over the major resonance structures: those reached by
	 * shifting a pi bond and a lone-pair charge (X(-)-Y=Z to X=Y-Z(-)), or a pi bond into the empty
	 * orbital of a cationic carbon (X(+)-Y=Z to X=Y-Z(+)), that put no negative charge on carbon
	 * and no positive charge on an atom more electronegative than nitrogen, where the input has
	 * none there.
	 */
	public void calcMajorResonanceCharge() {
		int[] types = bondTypes(), charges = formalCharges();
		List<int[][]> found = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		ArrayDeque<int[][]> queue = new ArrayDeque<>();
		queue.add(new int[][]{types, charges});
		seen.add(Arrays.deepToString(queue.peek()));
		int minorCharges = minorCharges(charges);
		while (!queue.isEmpty()) {
			int[][] s = queue.poll();
			if (minorCharges(s[1]) <= minorCharges) found.add(s);
			for (int[][] next : shifts(s[0], s[1])) {
				if (seen.add(Arrays.deepToString(next))) queue.add(next);
			}
		}
		int n = molecule.getAtomCount();
		double[][] sum = new double[3][n];
		int[][] count = new int[3][n];
		for (int[][] s : found) {
			double[][] r = calculate(s[0], s[1]);
			for (int k = 0; k < 3; k++) {
				for (int i = 0; i < n; i++) {
					if (!Double.isNaN(r[k][i])) { sum[k][i] += r[k][i]; count[k][i]++; }
				}
			}
		}
		for (int k = 0; k < 3; k++) {
			for (int i = 0; i < n; i++) sum[k][i] = count[k][i] == 0 ? Double.NaN : sum[k][i] / count[k][i];
		}
		sigmaOEN = sum[0];
		piOEN = sum[1];
		partialCharge = sum[2];
	}

	/** The bond types of the Kekule form, where an aromatic lone-pair donor has single bonds only. */
	private int[] bondTypes() {
		Molecule kekule = molecule.cloneMolecule();
		kekule.dearomatize();
		int[] t = new int[kekule.getBondCount()];
		for (int b = 0; b < t.length; b++) t[b] = kekule.getBond(b).getType();
		return t;
	}

	private int[] formalCharges() {
		int[] q = new int[molecule.getAtomCount()];
		for (int i = 0; i < q.length; i++) q[i] = molecule.getAtom(i).getCharge();
		return q;
	}

	/** Negative charges on carbon and positive charges on O, F, S, Cl, Br and I. */
	private int minorCharges(int[] charges) {
		int minor = 0;
		for (int i = 0; i < charges.length; i++) {
			int atno = molecule.getAtom(i).getAtno();
			if ((charges[i] < 0 && atno == 6) || (charges[i] > 0 && atno != 6 && atno != 7 && atno != 15)) minor++;
		}
		return minor;
	}

	/**
	 * The structures one shift away: X(q)-Y=Z becomes X=Y-Z(q) for a negative atom X, or for a
	 * positive carbon X with three bonds, whose empty orbital takes the pi bond.
	 */
	private List<int[][]> shifts(int[] types, int[] charges) {
		List<int[][]> result = new ArrayList<>();
		for (int xy = 0; xy < types.length; xy++) {
			if (types[xy] != 1) continue;
			MolBond b = molecule.getBond(xy);
			for (MolAtom x : new MolAtom[]{b.getAtom1(), b.getAtom2()}) {
				int xi = molecule.indexOf(x);
				if (charges[xi] == 0 || (charges[xi] > 0 && (x.getAtno() != 6 || valence(x, types) != 3))) continue;
				MolAtom y = b.getOtherAtom(x);
				for (int j = 0; j < y.getBondCount(); j++) {
					int yz = bondIndex(y.getBond(j));
					if (types[yz] != 2) continue;
					int zi = molecule.indexOf(y.getBond(j).getOtherAtom(y));
					int[] t = types.clone(), q = charges.clone();
					t[xy] = 2;
					t[yz] = 1;
					q[zi] += q[xi];
					q[xi] = 0;
					result.add(new int[][]{t, q});
				}
			}
		}
		return result;
	}

	private int bondIndex(MolBond b) {
		return bHtab[molecule.indexOf(b.getAtom1())][molecule.indexOf(b.getAtom2())];
	}

	/** {sigma OEN, pi OEN, partial charge} of each atom for the given bond types and charges. */
	private double[][] calculate(int[] types, int[] charges) {
		int n = molecule.getAtomCount();
		List<double[]> params = new ArrayList<>();
		List<int[]> edges = new ArrayList<>();
		double[] q0 = new double[n];
		double[][] piParams = new double[n][];
		for (int i = 0; i < n; i++) {
			params.add(sigmaParameters(i, types));
			q0[i] = charges[i];
			piParams[i] = piParameters(i, types, charges);
		}
		for (int i = 0; i < n; i++) {
			for (int h = 0; h < molecule.getAtom(i).getImplicitHcount(); h++) {
				edges.add(new int[]{i, params.size()});
				params.add(H);
			}
		}
		List<int[]> piEdges = new ArrayList<>();
		for (int b = 0; b < types.length; b++) {
			int u = molecule.indexOf(molecule.getBond(b).getAtom1()), v = molecule.indexOf(molecule.getBond(b).getAtom2());
			edges.add(new int[]{u, v});
			if (piParams[u] != null && piParams[v] != null) piEdges.add(new int[]{u, v});
		}
		double[] q = Arrays.copyOf(q0, params.size());
		double[] sigma = equalize(params.toArray(new double[0][]), edges, q);
		double[] qPi = q0.clone();
		double[] pi = equalize(piParams, piEdges, qPi);
		return new double[][]{Arrays.copyOf(sigma, n), pi, Arrays.copyOf(q, n)};
	}

	/**
	 * Six damped steps of charge flow along the edges, from the less to the more electronegative
	 * atom, each the difference over the donor's cation electronegativity; returns a + b*q + c*q^2
	 * (NaN where there are no parameters) and leaves the charges in q.
	 */
	private static double[] equalize(double[][] p, List<int[]> edges, double[] q) {
		double[] chi = new double[p.length];
		for (int step = 1; step <= ITERATIONS + 1; step++) {
			for (int i = 0; i < p.length; i++) {
				chi[i] = p[i] == null ? Double.NaN : p[i][0] + p[i][1] * q[i] + p[i][2] * q[i] * q[i];
			}
			if (step > ITERATIONS) break;
			double damping = Math.pow(0.5, step);
			double[] dq = new double[p.length];
			for (int[] e : edges) {
				if (p[e[0]] == null || p[e[1]] == null) continue;
				int donor = chi[e[0]] < chi[e[1]] ? e[0] : e[1], acceptor = donor == e[0] ? e[1] : e[0];
				double cation = p[donor] == H ? H_CATION : p[donor][0] + p[donor][1] + p[donor][2];
				double flow = (chi[acceptor] - chi[donor]) / cation * damping;
				dq[donor] += flow;
				dq[acceptor] -= flow;
			}
			for (int i = 0; i < q.length; i++) q[i] += dq[i];
		}
		return chi;
	}

	private double[] sigmaParameters(int i, int[] types) {
		MolAtom a = molecule.getAtom(i);
		int hybrid = 0, doubles = 0;
		for (int j = 0; j < a.getBondCount(); j++) {
			int t = types[bondIndex(a.getBond(j))];
			if (t == 3) hybrid = 2;
			else if (t == 2 || t == 4) { hybrid = Math.max(hybrid, 1); if (t == 2) doubles++; }
		}
		if (doubles > 1) hybrid = 2;
		switch (a.getAtno()) {
			case 1: return H;
			case 6: return C[hybrid];
			case 7: return N[hybrid];
			case 8: return O[Math.min(hybrid, 1)];
			case 9: return F;
			case 16: return S;
			case 17: return CL;
			case 35: return BR;
			case 53: return I;
			default: return null;
		}
	}

	/**
	 * Pi parameters for an atom in a double, triple or aromatic bond, or for a charged or
	 * lone-pair atom next to such an atom; null for any other atom.
	 */
	private double[] piParameters(int i, int[] types, int[] charges) {
		MolAtom a = molecule.getAtom(i);
		boolean multiple = hasMultipleBond(a, types), conjugated = false;
		for (int j = 0; j < a.getBondCount(); j++) {
			conjugated |= hasMultipleBond(a.getBond(j).getOtherAtom(a), types);
		}
		int atno = a.getAtno();
		boolean lonePair = atno == 7 || atno == 8 || atno == 9 || atno == 16 || atno == 17 || atno == 35 || atno == 53;
		if (!multiple && !(conjugated && (lonePair || charges[i] != 0))) return null;
		int donor = multiple ? 0 : 1;
		switch (atno) {
			case 6: return C_PI;
			case 7: return N_PI[donor];
			case 8: return O_PI[donor];
			case 9: return F_PI;
			case 16: return S_PI[donor];
			case 17: return CL_PI;
			case 35: return BR_PI;
			case 53: return I_PI;
			default: return null;
		}
	}

	private int valence(MolAtom a, int[] types) {
		int v = a.getImplicitHcount();
		for (int j = 0; j < a.getBondCount(); j++) v += types[bondIndex(a.getBond(j))];
		return v;
	}

	private boolean hasMultipleBond(MolAtom a, int[] types) {
		for (int j = 0; j < a.getBondCount(); j++) {
			if (types[bondIndex(a.getBond(j))] > 1) return true;
		}
		return false;
	}
}
