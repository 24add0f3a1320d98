package beldetia.marvin.calculations;

import beldetia.calculations.AtomPolarizability;
import beldetia.calculations.CriticalErrorCalculation;
import beldetia.calculations.MolPolarizability;
import beldetia.calculations.TholePolarizability;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Molecular and atomic polarizability calculation plugin.
 */
public class PolarizabilityPlugin extends MajorMicrospeciesAccessorPlugin {

	private TholePolarizability tholeCalculator = null;
	private AtomPolarizability atomPolarizability = null;

	/**
	 * When true, the Thole tensor calculator gives the molecular value and the tensor components.
	 * The atomic values come from AtomPolarizability in either mode.
	 */
	private boolean geom3D = false; //utilizes the Thole-model

	private static String[] knownTypes = {"molecular", "atomic", "a(xx)",
			"a(yy)", "a(zz)"};
	/**
	 * Both types are produced by default: atom labels plus one molecular property.
	 */
	private Object[] resultTypes = {"atomic", "molecular"};

	private boolean criticalErrorFlag = false;

	/**
	 * Call the setParameters method to initialize.
	 */
	public PolarizabilityPlugin() {
	}

	public boolean isLicensed(){
		return LicenseHandler.getInstance().isLicensed(getProductName(),licenseEnvironment);
	}
	
	public String getProductName(){
		return "Charge Plugin Group";
	}
	/**
	 * Initializes the plugin.
	 * <pre>
	 * See also:
	 * {@link beldetia.marvin.plugin.CalculatorPlugin}.{@link beldetia.marvin.plugin.CalculatorPlugin#setParameters(Properties) setParameters}
	 * </pre>
	 * @param params
   * <pre>
   * EXTRA PARAMETERS
   * _________________________________________________________
   *  NAME        | TYPE               | DEF. | DESCRIPTION
   * -------------+--------------------+------+--------------
   *  thole       | boolean            | none |
   *  geom3D      | boolean            | none |
   *  type        |molecular,atomic,   | none |
   *              |a(xx),a(yy),a(zz)   |      |
   *  geom3d      | boolean            | none | <i>Deprecated</i>, <i>use geom3D instead</i>
   *  precision   |-1|0|1|2|3|4|5|... |  4   | See {@link CalculatorFormat#format(double) CalculatorFormat.format(o)}
   * </pre>
	 * @param params the parameters.
	 * @throws PluginException error occured during parsing.
	 */
	public void setParameters(Properties params) throws PluginException {
		super.setParameters(params);
		String val;

		// Either spelling of the parameter turns 3D mode on.
		geom3D = "true".equalsIgnoreCase(params.getProperty("geom3D")) ||
				"true".equalsIgnoreCase(params.getProperty("geom3d"));

		val = params.getProperty("type");
		// thole=true replaces any type parameter with the molecular value and the three tensor
		// components, and forces 3D mode. Any other thole value changes nothing.
		if (params.getProperty("thole") != null) {
			if (params.getProperty("thole").equalsIgnoreCase("true")) {
				val = "molecular,a(xx),a(yy),a(zz)";
				geom3D = true;
			}
		}
		if (val != null) {
			StringTokenizer st = new StringTokenizer(val, ",");
			resultTypes = new Object[st.countTokens()];

			for (int i = 0; st.hasMoreTokens(); ) {
				// The token is lower-cased before checking, so "A(XX)" matches "a(xx)".
				val = st.nextToken().toLowerCase();
				checkType(val, knownTypes);
				// The tensor components come from the Thole model alone, so they turn 3D mode on.
				geom3D |= val.startsWith("a(");
				resultTypes[i++] = val;
			}
		}

		val = params.getProperty("precision");
		setDoublePrecision(val);
	}

	/**
	 * Sets the <tt>geom3D</tt> parameter if the plugin is already initialized.
	 * {@link #setParameters}.
	 * @param b
	 */
	public void setGeom3D(boolean b) {
		geom3D = b;
	}

	/**
	 * Checks whether the specified molecule is sutable for this calculation or not.
	 * Currently R group structures are not allowed.
	 * @param   mol the specified molecule that will be checked
	 * @throws  PluginException thrown if the molecule is not defined for this
	 *          plugin
	 */
	public void checkMolecule(Molecule mol) throws PluginException {
		super.checkMolecule(mol);
		if (isRgrouped(mol)) {
			throw new PluginException(
					"Calculation result is not defined for molecules with R-groups.");
		}
	}

	/**
	 * Passes <i>mol</i> to the internal {@link AtomPolarizability}
	 * object for calculation.
	 */
	protected void setInputMolecule(Molecule mol) throws PluginException {
		// geom3D is read here and again in run. Changing it between the two calls makes run use a
		// calculator that was not given this molecule.
		if (geom3D) {
			// The Thole calculator is created once and reused. The AtomPolarizability object is
			// rebuilt for each molecule, in both modes.
			if (tholeCalculator == null) {
				tholeCalculator = new TholePolarizability();
			}
			tholeCalculator.setMolecule(mol);
		}
		atomPolarizability = new AtomPolarizability(mol);
	}

	/**
	 * Executes the calculation.
	 * @see #getErrorMessage()
	 */
	public boolean run() throws PluginException {
    checkLicense();
		if (geom3D) {
			tholeCalculator.calcPolTensor();
		}
		else {
			// In 2D mode run only checks the structure. The atomic values are computed on demand
			// in getPolarizability.
			criticalErrorFlag = CriticalErrorCalculation.calculate(atomPolarizability.
					getMolecule());
		}

		return (geom3D) ? !tholeCalculator.getCriticalErrorFlag() :
				!criticalErrorFlag;
	}

	public String getErrorMessage() {

		if (geom3D) {
			if (tholeCalculator.getCriticalErrorFlag()) {
				return "Inconsistent molecular structure.";
			}
		}
		else {
			if (criticalErrorFlag) {
				return "Inconsistent molecular structure.";
			}
		}

		return "";
	}

	/**
	 * Returns the approximate atomic <tt>polarizability</tt> value of specified atom.
	 * @param atom The index of the atom (0-based).
	 * @return The atomic polarizability or <tt>NaN</tt> if the polarizability is undefined
	 * for the specified atom.
	 */
	public double getPolarizability(int atom) {
		int idx = getAtomIndex(atom);
		if (idx == -1) {
			return Double.NaN;
		}
		return atomPolarizability.calculate(idx);
	}

	/**
	 * Returns the approximate atomic <tt>polarizability</tt>
	 * of the hydrogens attached to the specified atom.
	 * @param atom The index of the atom (0-based).
	 * @return The atomic polarizability of the attached hydrogens or <tt>NaN</tt> if the
	 * atomic polarizability is undefined for the specified atom.
	 */
	public double getHPolarizability(int atom) {
		int idx = getAtomIndex(atom);
		if (idx == -1) {
			return Double.NaN;
		}
		Molecule m = atomPolarizability.getMolecule();
		MolAtom a = m.getAtom(idx);
		// Only implicit hydrogens are counted. An atom with none returns 0.0 without calling the
		// calculator.
		int hCount = a.getImplicitHcount() ;
		if (hCount == 0) {
			return 0.0;
		}
		// The value at index getAtomCount(), one past the last atom, is scaled by the hydrogen
		// count. A carbon with 3 implicit hydrogens gives 3 times that value.
		return hCount * atomPolarizability.calculate(m.getAtomCount());
	}

	/**
	 * Returns the molecular polarizability value.
	 * @return The molecular polarizability.
	 */
	public double getMolPolarizability() {
		// In 3D mode the molecular value is the Thole average component. In 2D mode it is the sum
		// reported by MolPolarizability.
		return (geom3D) ? tholeCalculator.getAveragePolComp() :
				MolPolarizability.calculate(atomPolarizability).
				doubleValue();
	}

	/**
	 * Returns the average polarizability component.
	 * @return The average polarizability component.
	 */
	public double getAveragePolarizabilityComponent() {
		// This needs 3D mode, because tholeCalculator is only created when geom3D is true.
		return tholeCalculator.getAveragePolComp();
	}

	/**
	 * Gets the xx, yy and zz elements of the polarizability tensor.
	 * @return A 3-element array.
	 */
	public double[] getPrincipalPolarizabilityComponents() {
		// This needs 3D mode. Indices 0, 1 and 2 are read in getResult as the xx, yy and zz
		// components.
		return tholeCalculator.getPrincipalPolComp();
	}

	/**
	 * Returns the possible values of <i>resultID</i> parameter of {@link #getResult} method.
	 * @return An object array with the possible values:
	 * <tt>"molecular"</tt>, <tt>"atomic"</tt>.
	 */
	public Object[] getResultTypes() {
		return resultTypes;
	}

	/**
	 * Returns the domain of the given result type
	 * as {@link beldetia.marvin.plugin.CalculatorPlugin#DOMAIN_ATOM DOMAIN_ATOM} or
	 * {@link beldetia.marvin.plugin.CalculatorPlugin#DOMAIN_MOLECULE DOMAIN_MOLECULE} constants.<br>
	 * For example,
	 * <code>type</code>|<code>domain</code>
	 * <pre>
	 * -------------------------------
	 *     atomic     DOMAIN_ATOM
	 * molecular      DOMAIN_MOLECULE
	 * </pre>
	 * @param resultID
	 * @return See the table above.
	 */
	public int getResultDomain(Object resultID) {
		// Only "atomic" is atom-domain. "implh" and the tensor types are molecular here.
		return resultID.toString().toLowerCase().equals("atomic") ?
				DOMAIN_ATOM : DOMAIN_MOLECULE;
	}

	/**
	 * Returns the number of result elements.
	 * @param resultID
	 * @return Returns the number of<ul>
	 * <li><tt>DOMAIN_ATOM</tt>-related result: atom count for all the types<br>
	 * Else return 1.
	 * </ul>
	 */
	public int getResultCount(Object resultID) {
		return resultID.toString().toLowerCase().equals("atomic") ?
				getAtomCount() : 1;
	}

	/**
	 * Gives the required value of the specified atom.
	 * @param resultID Can be one of the following (ignoring case)
	 * <ul>
	 * <li><tt>"atomic"</tt>: approximate atomic polarizability
	 * <li><tt>"molecular"</tt>: approximate molecular polarizability
	 * <li><tt>"a(xx)"</tt>: first element of the polarizability tensor
	 * <li><tt>"a(yy)"</tt>: second element of the polarizability tensor
	 * <li><tt>"a(zz)"</tt>: third element of the polarizability tensor
	 * </ul>
	 * @param atom The index of the atom (0-based).
	 * @return The required value as an object that contains a <tt>Double</tt> value.
	 */
	public Object getResult(Object resultID, int atom) throws PluginException {
		String type = resultID.toString().toLowerCase();
		if (type.equals("atomic")) {
			return new Double(getPolarizability(atom));
		}
		// "implh" is not in knownTypes, so setParameters never produces it. Only direct callers of
		// getResult can request it.
		if (type.equals("implh")) {
			return new Double(getHPolarizability(atom));
		}
		else if (type.equals("molecular")) {
			return new Double(getMolPolarizability());
		}
		else if (type.equals("a(xx)")) {
			return new Double(getPrincipalPolarizabilityComponents()[0]);
		}
		else if (type.equals("a(yy)")) {
			return new Double(getPrincipalPolarizabilityComponents()[1]);
		}
		else if (type.equals("a(zz)")) {
			return new Double(getPrincipalPolarizabilityComponents()[2]);
		}
		throw new PluginException("Invalid type: " + type);
	}

	public String getResultAsString(Object resultID, int atom, Object result) throws
			PluginException {
		if (! (result instanceof Double)) {
			throw new PluginException("Result is not a Double object: " + result);
		}

		return format(((Double) result).doubleValue());
	}

	public Molecule getResultMolecule() throws PluginException {
		Molecule res = getDisplayMolecule();
		String val;

		for (int i = 0; i < resultTypes.length; i++) {
			Object resultID = resultTypes[i];
			if (getResultDomain(resultID) == DOMAIN_ATOM) {
				// Only "atomic" is atom-domain among the accepted types, so one set of atom labels
				// is written unless it is listed twice.
				for (int j = res.getAtomCount() - 1; j >= 0; j--) {
					val = getResultAsString(resultID, j, getResult(resultID, j));
					MolAtom a = res.getAtom(j);
					a.setExtraLabel(val);
				}
			}
			else {
				Object r = getResult(resultID, 0);
				// The property name is the lower-cased type string stored by setParameters.
				res.setProperty(resultID.toString(), getResultAsString(resultID, 0, r));
			}
		}

		return res;
	}

}
