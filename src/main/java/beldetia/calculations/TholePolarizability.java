package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

import java.util.Arrays;

/**
 * Molecular polarizability tensor from Thole's modified dipole interaction model (Chem. Phys.
 * 1981, 59, 341, linear damping) on a 3D structure with explicit hydrogens.
 */
public class TholePolarizability {
	// Thole 1981: atomic polarizabilities in A^3 and the screening parameter of the linear model.
	static final double H = 0.514, C = 1.405, N = 1.105, O = 0.862, SCREENING = 1.662;

	private Molecule molecule;
	private boolean criticalError;
	private double[] principal = new double[3];

	public void setMolecule(Molecule mol) {
		molecule = MolSurfaceArea.threeDimensional(mol);
		criticalError = CriticalErrorCalculation.calculate(mol) || molecule.getDim() != 3;
	}

	public boolean getCriticalErrorFlag() {
		return criticalError;
	}

	/**
	 * Solves the induced dipoles: the molecular tensor is the sum of the 3x3 blocks of the inverse
	 * of the matrix with the inverse atomic polarizabilities on its diagonal and the negative
	 * damped dipole field tensors between the atoms elsewhere.
	 */
	public void calcPolTensor() {
		if (criticalError) return;
		int n = molecule.getAtomCount();
		double[] alpha = new double[n];
		AtomPolarizability fallback = new AtomPolarizability(molecule);
		for (int i = 0; i < n; i++) alpha[i] = tholeAlpha(molecule.getAtom(i).getAtno(), fallback, i);
		// An element with no value makes the tensor undefined, as it makes the 2D sum.
		for (double a : alpha) if (Double.isNaN(a)) { principal = new double[]{a, a, a}; return; }
		double[][] b = new double[3 * n][3 * n];
		for (int i = 0; i < n; i++) {
			for (int k = 0; k < 3; k++) b[3 * i + k][3 * i + k] = 1 / alpha[i];
			for (int j = 0; j < n; j++) {
				if (j == i) continue;
				MolAtom ai = molecule.getAtom(i), aj = molecule.getAtom(j);
				double[] r = {aj.getX() - ai.getX(), aj.getY() - ai.getY(), aj.getZ() - ai.getZ()};
				double d = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
				double s = SCREENING * Math.pow(alpha[i] * alpha[j], 1.0 / 6);
				double v = d / s, isotropic = 1, anisotropic = 1;
				if (d < s) {
					isotropic = 4 * v * v * v - 3 * v * v * v * v;
					anisotropic = v * v * v * v;
				}
				for (int k = 0; k < 3; k++) {
					for (int l = 0; l < 3; l++) {
						double t = 3 * anisotropic * r[k] * r[l] / Math.pow(d, 5) - (k == l ? isotropic / (d * d * d) : 0);
						b[3 * i + k][3 * j + l] = -t;
					}
				}
			}
		}
		RealMatrix relay = new LUDecomposition(new Array2DRowRealMatrix(b)).getSolver().getInverse();
		double[][] tensor = new double[3][3];
		for (int i = 0; i < 3 * n; i++) {
			for (int j = 0; j < 3 * n; j++) tensor[i % 3][j % 3] += relay.getEntry(i, j);
		}
		principal = new EigenDecomposition(new Array2DRowRealMatrix(tensor)).getRealEigenvalues();
		Arrays.sort(principal);
	}

	private static double tholeAlpha(int atno, AtomPolarizability fallback, int i) {
		switch (atno) {
			case 1: return H;
			case 6: return C;
			case 7: return N;
			case 8: return O;
			// Thole gives no value for other elements: Miller's hybrid value stands in.
			default: return fallback.calculate(i);
		}
	}

	/** The mean of the principal components. */
	public double getAveragePolComp() {
		return (principal[0] + principal[1] + principal[2]) / 3;
	}

	/** The principal components of the tensor, smallest first. */
	public double[] getPrincipalPolComp() {
		return principal;
	}
}
