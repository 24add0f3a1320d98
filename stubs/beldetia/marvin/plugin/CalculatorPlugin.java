/*
 * Stand-in for the host plugin framework's calculator plugin base class (the framework can't be
 * had): molecule intake (check, standardize, hand on), result formatting, type checks and the
 * licence check, which asks the licence handler.
 */
package beldetia.marvin.plugin;

import beldetia.common.util.MProgressMonitor;
import beldetia.license.LicenseHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Properties;

public abstract class CalculatorPlugin {
	public static final int DOMAIN_ATOM = 1;
	public static final int DOMAIN_MOLECULE = 2;

	/** What the host tells the licence handler about where it runs. */
	protected String licenseEnvironment = "";
	/** Whether result molecules get back the explicit hydrogens that standardization removed. */
	protected boolean keepHydrogens = false;

	private Molecule molecule;
	private int precision = 4;

	public abstract String getProductName();

	public boolean isLicensed() {
		return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
	}

	public void checkLicense() throws PluginException {
		if (!isLicensed()) {
			throw new PluginException("No valid licence for " + getProductName() + ".");
		}
	}

	/** The framework has no common parameters. */
	public void setParameters(Properties params) throws PluginException {
	}

	public void setMolecule(Molecule mol) throws PluginException {
		Molecule m = mol.cloneMolecule();
		checkMolecule(m);
		standardize(m);
		molecule = m;
		setInputMolecule(m);
	}

	public void checkMolecule(Molecule mol) throws PluginException {
		if (!handlesMultiFragmentMolecules() && fragmentCount(mol) > 1) {
			throw new PluginException("Calculation is not defined for multi-fragment molecules.");
		}
	}

	private static int fragmentCount(Molecule mol) {
		int[][] ctab = mol.getCtab();
		int[] seen = new int[ctab.length];
		int count = 0;
		for (int i = 0; i < ctab.length; i++) {
			if (seen[i] != 0) continue;
			count++;
			ArrayDeque<Integer> stack = new ArrayDeque<>(Collections.singleton(i));
			seen[i] = 1;
			while (!stack.isEmpty()) {
				for (int n : ctab[stack.pop()]) {
					if (seen[n] == 0) { seen[n] = 1; stack.push(n); }
				}
			}
		}
		return count;
	}

	public boolean handlesMultiFragmentMolecules() {
		return true;
	}

	public void standardize(Molecule mol) {
		mol.aromatize();
	}

	protected abstract void setInputMolecule(Molecule mol) throws PluginException;

	public abstract boolean run() throws PluginException;

	public abstract Object[] getResultTypes();

	public abstract int getResultDomain(Object type);

	public abstract int getResultCount(Object type);

	public abstract Object getResult(Object type, int index) throws PluginException;

	public abstract String getResultAsString(Object type, int index, Object result) throws PluginException;

	public String getTypeString(Object type) {
		return type.toString();
	}

	public String getErrorMessage() {
		return "";
	}

	public String getWarningMessage() {
		return "";
	}

	public void setProgressMonitor(MProgressMonitor monitor) {
	}

	/** The atom count of the standardized molecule. */
	public int getAtomCount() {
		return molecule.getAtomCount();
	}

	/** The index of atom i in the calculated molecule, -1 outside it. */
	public int getAtomIndex(int i) {
		return (i >= 0 && i < getAtomCount()) ? i : -1;
	}

	protected Molecule getDisplayMolecule() {
		return molecule.cloneMolecule();
	}

	public Molecule getResultMolecule() throws PluginException {
		return getDisplayMolecule();
	}

	/** The result molecules, as documents; by default the single result molecule. */
	public PluginMDocSource getResultSource() throws PluginException {
		return new PluginMDocSource(Collections.singleton(getDocument(getResultMolecule())).iterator(), 1);
	}

	/** The document that shows a molecule; in the stand-in, the molecule itself. */
	protected Object getDocument(Molecule mol) {
		return mol;
	}

	/** Sets the number of decimals of format(double); null keeps 4, -1 means no rounding. */
	public void setDoublePrecision(String value) {
		precision = (value == null) ? 4 : Integer.parseInt(value.trim());
	}

	public String format(double x) {
		if (precision < 0 || Double.isNaN(x) || Double.isInfinite(x)) {
			return String.valueOf(x);
		}
		return new BigDecimal(x).setScale(precision, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	public void checkType(String type, String[] known) throws PluginException {
		for (String k : known) {
			if (k.equalsIgnoreCase(type)) return;
		}
		throw new PluginException("Unknown type: " + type);
	}

	public static String removeWhitespace(String s) {
		return s.replaceAll("\\s", "");
	}

	/** True when the molecule has R-group atoms (atomic numbers 129 to 144, R1 to R16). */
	public boolean isRgrouped(Molecule mol) {
		for (MolAtom a : mol.getAtomArray()) {
			if (a.getAtno() >= 129 && a.getAtno() <= 144) return true;
		}
		return false;
	}

	/** Turns the implicit hydrogens of the molecule back into explicit atoms, after the others. */
	protected void restoreExplicitHydrogens(Molecule mol) {
		int n = mol.getAtomCount();
		for (int i = 0; i < n; i++) {
			MolAtom a = mol.getAtom(i);
			for (int h = a.getImplicitHcount(); h > 0; h--) {
				MolAtom hydrogen = new MolAtom(1);
				mol.add(hydrogen);
				mol.add(new MolBond(a, hydrogen, 1));
			}
			a.setImplicitHcount(0);
		}
	}

	/** Labels the atom, and each explicit hydrogen on it with the hydrogen increment. */
	protected void arrangeHydrogenIncerments(Molecule mol, int atom, String label, double hIncrement) {
		MolAtom a = mol.getAtom(atom);
		a.setExtraLabel(label);
		for (int i = 0; i < a.getBondCount(); i++) {
			MolAtom n = a.getBond(i).getOtherAtom(a);
			if (n.getAtno() == 1) n.setExtraLabel(format(hIncrement));
		}
	}
}
