package beldetia.marvin.calculations;

import beldetia.calculations.Refractivity;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.Molecule;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Molecular refractivity calculation plug-in.
 */
public class RefractivityPlugin extends CalculatorPlugin{
    /**
     * Each token of the type parameter must match one of these names.
     */
    private static String[] knownTypes = {"refractivity", "increments", "inch", "implh"};
    /**
     * Without a type parameter, setParameters also falls back to "refractivity".
     */
    private Object[] resultTypes = {"refractivity"};
    private Refractivity refractivityCalculator = null;
    private boolean showHIncrements = false;
	/**
	 * Call the setParameters method to initialize.
	 */
	public RefractivityPlugin() {
        refractivityCalculator = new Refractivity();
	}

	public String getProductName(){
    return "Refractivity Plugin";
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
   * ____________________________________________________________
   *  NAME        | TYPE               | DEF. | DESCRIPTION
   * -------------+--------------------+------+--------------------------------
   *  type        | refractivity       |      | The molar refractivity of the molecule
   *              | increments         |      | The refractivity increment for each atom
   *              | inch  | implh      |      | The refractivity increment for the attached hydrogen(s)
   *  precision   |-1|0|1|2|3|4|5|... |  4   | See {@link CalculatorFormat#format(double) CalculatorFormat.format(o)}
   * </pre>
	 * @param params the parameters
	 * @throws PluginException
	 */
    @Override
	public void setParameters(Properties params) throws PluginException{
        String val = params.getProperty("type");
        if(val == null){
            val = "refractivity";
        }
        val = val.toLowerCase();
        // tokenize result types
        StringTokenizer st = new StringTokenizer(val,",");
        resultTypes = new String[st.countTokens()];
        for( int i = 0; st.hasMoreTokens(); ){
            val = st.nextToken().toLowerCase();
            checkType( val, knownTypes );
            resultTypes[i++] = val;
        }
        // These flags only change how "increments" labels are formatted. They are independent of
        // requesting the "inch" type.
        showHIncrements =
            "true".equalsIgnoreCase(params.getProperty("inch")) ||
            "true".equalsIgnoreCase(params.getProperty("implh"));

        // get content for 'precision' tag
        val = params.getProperty("precision");
        setDoublePrecision(val);
    }


	/**
	 * Checks whether the specified molecule is sutable for this calculation or not.
	 * Currently reactions and R group structures are not allowed.
	 * @param   mol the specified molecule that will be checked
	 * @throws  PluginException thrown if the molecule is not defined for this
	 *          plugin
	 */
    @Override
    public void checkMolecule(Molecule mol) throws PluginException{
        super.checkMolecule(mol);
        if(mol.isReaction()){
            throw new PluginException("Calculation is not defined for reactions.");
        }else if(isRgrouped(mol)){
            throw new PluginException("Calculation is not defined for molecules with R-groups.");
        }
    }
    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException{
        refractivityCalculator.setMolecule(mol);
    }
    @Override
    public boolean run() throws PluginException{
    	checkLicense();
        // This computes the per-atom refractivities. getRefractivity and getAtomRefracIncrement
        // read them afterwards.
        refractivityCalculator.calcAtomicRefrac();
        return !(refractivityCalculator.getCriticalErrorFlag());
    }
    @Override
    public String getErrorMessage(){
        if(refractivityCalculator.getCriticalErrorFlag()){
            return "Inconsistent molecular structure.";
        }
        return "";
    }

	/**
	 * Return molar refractivity value of a molecule.
	 * @return The molar refractivity of the molecule.
	 */
    public double getRefractivity(){
        return refractivityCalculator.getRefractivity();
    }
	/**
	 * Returns refractivity increment of the atom.
	 * @param atom The index of the atom (0-based).
	 * @return The atomic refractivity increment.
	 */
	public double getRefractivityIncrement(int atom){
        int atomIdx = getAtomIndex( atom );
        if( atomIdx == -1 )
            return Double.NaN;
        // index 1: atomic increment
        return refractivityCalculator.getAtomRefracIncrement(atomIdx)[1];
	}
	public double getRefractivityHIncrement(int atom){
        int atomIdx = getAtomIndex( atom );
        if( atomIdx == -1 )
            return Double.NaN;
        // index 2: increment of the implicit hydrogens
        return refractivityCalculator.getAtomRefracIncrement(atomIdx)[2];
	}
    /**
     *  Returns the possible values of resultID parameter of {@link #getResult} method.
     *  @return an object array with the possible values.
     */
    public Object[] getResultTypes(){
    	return resultTypes;
    }
	public String getTypeString(Object resultID){
    	String t = resultID.toString();
    	if(t.equalsIgnoreCase("refractivity")){
    		return "Refractivity";
    	}
    	return t;
    }
    public int getResultDomain(Object resultID){
    	// Every type other than "refractivity", including "increments" and "inch", has one value
    	// per atom.
    	return (resultID.toString().toLowerCase().equals("refractivity")) ? DOMAIN_MOLECULE : DOMAIN_ATOM; 
    }
    public int getResultCount(Object resultID){
    	return (resultID.toString().toLowerCase().equals("refractivity")) ? 1 : getAtomCount();
    }
    public Object getResult(Object resultID, int atom) throws PluginException{
    	String t = resultID.toString().toLowerCase();
    	if(t.equals("refractivity")){
    		return new Double(getRefractivity());
    	}else if(t.equals("increments")){
    		return new Double(getRefractivityIncrement(atom));
    	}else if(t.equals("inch") || t.equals("implh")){
    		return new Double(getRefractivityHIncrement(atom));
    	}
    	throw new PluginException("Unknown type: "+t);
    }
    public String getResultAsString(Object resultID, int atom, Object result) throws PluginException{
    	String t = resultID.toString().toLowerCase();
        double[] incrs;
        // Increments are formatted from the raw array, ignoring the passed result. With the H flag
        // set and a nonzero H value the label looks like "2.5 (0.9)".
        if(t.equalsIgnoreCase("increments")){
        	int idx = getAtomIndex(atom);
            if(idx == -1)
                return "";
            incrs = refractivityCalculator.getAtomRefracIncrement(idx);
            if(showHIncrements && incrs[2] != 0 && !Double.isNaN(incrs[2])){
                return format(incrs[1])+" ("+format(incrs[2])+")";
            }
            return format(incrs[1]);
        }
    	// Non-increment types must arrive as Double values from getResult.
    	if(!(result instanceof Double)){
    		throw new PluginException("Result is not a Double object: "+result);
    	}
    	double val = ((Double)result).doubleValue();
    	//don't show zero or undefined H-increments.
        return (val != 0 && !Double.isNaN(val)) || !(t.equalsIgnoreCase("inch") || t.equals("implh")) ? format(val) : "";
    }
    public Molecule getResultMolecule() throws PluginException{
        Molecule res = getDisplayMolecule();
        for(int i = 0; i < resultTypes.length; i++){
            Object type = resultTypes[i];
            if(getResultDomain(type) == DOMAIN_ATOM){
                // The count is read before hydrogens are restored, so the loop covers only that
                // many atoms.
                int n = res.getAtomCount();
                if(keepHydrogens){
                    restoreExplicitHydrogens(res);
                }
                for(int idx = n-1; idx >= 0; idx--){
                    // Atoms are visited from the last index down to 0. Each value is paired with
                    // the implicit-hydrogen increment of the same atom in the calculated molecule.
                    String val = getResultAsString(type, idx, getResult(type, idx));
                    this.arrangeHydrogenIncerments(
                        res,
                        idx,
                        val,
                        getRefractivityHIncrement(idx));
                }
            }else{
                // Molecular types are stored as a property named by the type. The atom argument 0
                // is ignored.
                Object r = getResult(type, 0);
                res.setProperty( type.toString(), getResultAsString(type, 0, r) );
            }
        }
        return res;
    }

    public void standardize(Molecule mol){
    	// S-groups are expanded first so that the hydrogen conversion and the later steps see
    	// every atom.
    	mol.ungroupSgroups();
    	// Explicit hydrogens become implicit, so their share is reported through index 2 of the
    	// atom increments instead of as separate atoms.
    	Hydrogenize.convertExplicitHToImplicit(mol, 0x1fff);
    	CleanUtil.setCTWigglyBond(mol);
    	// The local preparation runs before the inherited standardization.
    	super.standardize(mol);
    }

}
