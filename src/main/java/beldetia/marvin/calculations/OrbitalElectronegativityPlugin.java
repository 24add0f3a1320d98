package beldetia.marvin.calculations;

import beldetia.calculations.Charge;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Orbital electronegativity calculation plug-in.
 */
public class OrbitalElectronegativityPlugin extends MajorMicrospeciesAccessorPlugin {
	/**
	 * Each token of the type parameter must match one of these two names.
	 */
	private static String[] knownTypes = {"sigma", "pi"};

	private Charge chargeCalculator = null;
	/**
	 * This is the default when no type parameter is given. Only the first entry labels atoms in
	 * getResultMolecule.
	 */
	private Object[] resultTypes = {"sigma"};

	private boolean takeResonantStructures = false;

	/**
	 * Creates an uninitialized plugin.
	 */
	public OrbitalElectronegativityPlugin() {
		chargeCalculator = new Charge();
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
   * ____________________________________________________
   *  NAME       | TYPE            | DEF. | DESCRIPTION
   * ------------+-----------------+------+----------------------------------------------------
   *  resonance  | boolean         | none | The calculation is made for all major species in the
   *             |                 |      | corresponding distribution and the results (electron-
   *             |                 |      | egativities and charges) are averaged by weight for
   *             |                 |      | each microspecie. This overrides the major&nbsp;micro
   *             |                 |      | species, major&nbsp;tautomer values. Resonant
   *             |                 |      | structures are always taken.
   *  type       | sigma| pi         | none | See {@link OrbitalElectronegativityPlugin#getResult}
   *             |                 |      | for details
   *  precision  |-1|0|1|2|3|4|5|... | 4    |  See {@link CalculatorFormat#format(double) CalculatorFormat.format(o)}
   * </pre>
	 * @param params the parameters.
	 * @throws PluginException error occurred during the parameter parsing.
	 */
	public void setParameters(Properties params) throws PluginException {
		super.setParameters(params);
		String val;

		val = params.getProperty("type");
		if (val != null) {
			StringTokenizer st = new StringTokenizer(val, ",");
			// The tokens are counted before any are consumed, and empty tokens are skipped. An
			// empty or comma-only type leaves a zero-length array.
			resultTypes = new Object[st.countTokens()];

			for (int i = 0; st.hasMoreTokens(); ) {
				val = removeWhitespace(st.nextToken());
				checkType(val,knownTypes);
				resultTypes[i++] = val;
			}
		}

		val = params.getProperty("resonance");
		// A missing resonance parameter means false, so every setParameters call overrides an
		// earlier setTakeResonantStructures.
		setTakeResonantStructures("true".equalsIgnoreCase(val));

		val = params.getProperty("precision");
		setDoublePrecision(val);
	}

	/**
	 * Sets whether the calculation is made for all major species in the
	 * corresponding distribution and the results (orbital electronegativities)
	 * are averaged by weight for each microspecie. Thus, the <tt>major microspecies</tt>,
	 * <tt>major tautomer</tt> values are overridden. In this case, resonant structures are always taken.
	 * Sets the <tt>resonance</tt> parameter if the plugin is initialized by {@link #setParameters}.
	 * @param t <code>true</code> or <code>false</code>.
	 */
	public void setTakeResonantStructures(boolean t) {
		takeResonantStructures = t;
	}

	/**
	 * Passes <i>mol</i> to the internal {@link Charge}
	 * object for calculation.
	 */
	protected void setInputMolecule(Molecule mol) throws PluginException {
		chargeCalculator.setMolecule(mol);
	}

	/**
	 * Executes the calculation.
	 * @see #getErrorMessage()
	 */
	public boolean run() throws PluginException {
  	checkLicense();
		// The resonance path computes weighted values over the major resonance structures.
		// Otherwise charges are computed for the single input structure.
		if (takeResonantStructures) {
			chargeCalculator.calcMajorResonanceCharge();
		} else {
			chargeCalculator.calcCharges();
		}

		return !chargeCalculator.getCriticalErrorFlag();
	}

	public String getErrorMessage(){
		if(chargeCalculator.getCriticalErrorFlag()){
			return "Inconsistent molecular structure.";
		}

		return "";
	}

	/**
	 * Returns the orbital electronegativity value of the sigma electrons of specified atom.
	 * @param atom The index of the atom (0-based). 
	 * @return The sigma orbital electronegativity of the specified atom or <tt>NaN</tt> if the
	 * sigma orbital electronegativity is undefined.
	 * @see #getResult
	 */
	public double getSigmaOEN(int atom) {
		int idx = getAtomIndex(atom);
		// -1 means the requested atom has no counterpart in the calculated molecule, so NaN is
		// returned instead of passing -1 on.
		if (idx == -1) {
			return Double.NaN;
		}
		return chargeCalculator.getSigmaOEN(idx);
	}

	/**
	 * Returns the orbital electronegativity value of the pi electrons of specified atom.
	 * @param atom The index of the atom (0-based). 
	 * @return The pi orbital electronegativity of the specified atom or <tt>NaN</tt> if the
	 * pi orbital electronegativity is undefined.
	 * @see #getResult
	 */
	public double getPiOEN(int atom) {
		int idx = getAtomIndex(atom);
		if (idx == -1) {
			return Double.NaN;
		}
		return chargeCalculator.getPiOEN(idx);
	}

	/**
	 * Returns the possible values of <i>resultID</i> parameter of {@link #getResult} method.
	 * @return An object array with the possible values:
	 * <tt>"sigma"</tt>, <tt>"pi"</tt>.
	 */
	public Object[] getResultTypes() {
		return resultTypes;
	}

	/**
	 * Returns the domain of the given result type which can be
	 * {@link beldetia.marvin.plugin.CalculatorPlugin#DOMAIN_ATOM DOMAIN_ATOM}
	 * in this case. So, return the atom-related results in case of this plugin.
	 * @param resultID the string representation of the result type.
	 * @return an int representing the domain, {@link beldetia.marvin.plugin.CalculatorPlugin#DOMAIN_ATOM DOMAIN_ATOM} in this case.
	 */
	public int getResultDomain(Object resultID) {
		// Both sigma and pi are per-atom values, so the domain is always atom.
		return DOMAIN_ATOM;
	}

	/**
	 * Returns the number of result elements.
	 * @param resultID
	 * @return Returns the number of<ul>
   * <li><tt>DOMAIN_ATOM</tt>-related result: atom count for all the types<br>
   * </ul>
	 */
	public int getResultCount(Object resultID) {
		return getAtomCount();
	}

	public String getTypeString(Object resultID) {
		// Lower-casing makes "Sigma" and "PI" match. Any other string is returned unchanged.
		String type = resultID.toString().toLowerCase();
		if (type.equals("sigma")) {
			return "Sigma orbital electronegativity";
		}
		if (type.equals("pi")) {
			return "Pi orbital electronegativity";
		}

		return resultID.toString();
	}

	/**
	 * Returns the required value of the specified atom.
	 * @param resultID Can be one of the following (ignoring case)
	 * <ul>
   * <li><tt>"sigma"</tt>: sigma orbital electronegativity
   * <li><tt>"pi"</tt>: pi orbital electronegativity
   * </ul>
	 * @param atom The index of the atom (0-based).
	 * @return The required value as an object that contains a <tt>Double</tt> value.
	 */
	public Object getResult(Object resultID, int atom) throws PluginException {
		String type = resultID.toString().toLowerCase();
		if (type.equals("sigma")) {
			return new Double(getSigmaOEN(atom));
		}
		if (type.equals("pi")) {
			return new Double(getPiOEN(atom));
		}

		// An unrecognised type throws here, whereas MSAPlugin falls back to the surface area.
		throw new PluginException("Unknown type: " + resultID);
	}

	public String getResultAsString(Object resultID, int atom, Object result) throws PluginException {
		if (! (result instanceof Double)) {
			throw new PluginException("Result is not a Double object: " + result);
		}

		double val = ( ( Double) result).doubleValue();
		// An undefined value (NaN) becomes an empty string, so such atoms get a blank label
		// instead of "NaN".
		String strVal = (Double.isNaN(val)) ? "" :
				format(val);

		getAtomIndex(atom);
		return strVal;
	}

	public Molecule getResultMolecule() throws PluginException {
		Molecule m = getDisplayMolecule();
		// This requires at least one result type. An atom label holds one value, so only the first
		// requested type is shown.
		Object resultID = resultTypes[0];
		for (int i = m.getAtomCount() - 1; i >= 0; i--) {
			String val = getResultAsString(resultID, i, getResult(resultID, i));
			MolAtom a = m.getAtom(i);
			a.setExtraLabel(val);
		}

		return m;
	}



}
