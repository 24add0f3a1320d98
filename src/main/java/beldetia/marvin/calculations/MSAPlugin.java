package beldetia.marvin.calculations;

import beldetia.calculations.MolSurfaceArea;
import beldetia.license.LicenseHandler;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Molecular surface area calculation plug-in.
 */
public class MSAPlugin extends MajorMicrospeciesAccessorPlugin{
    /** Value to pass with <tt>type=vanderwaals</tt> */
    public static final int VAN_DER_WAALS = 0;
    /** Value to pass with <tt>type=solvent</tt> */
    public static final int SOLVENT = 1;
    /**
     * Each token of the type parameter must match one of these, and "increments" is listed so that
     * the token appended when increments=true passes the check.
     */
    private static String[] knownTypes = {"vanderwaals", "solvent", "ASA", "ASA+", "ASA-", "ASA_H", "ASA_P","increments"};
    /**
     * This is the default when no type parameter is given. The increments flag alone then labels
     * atoms in the result molecule but adds nothing to this list.
     */
    private Object[] resultTypes = {"vanderwaals"};
    private MolSurfaceArea surfaceAreaCalculator = null;
    private int surfaceAreaType = VAN_DER_WAALS;
    private boolean incrementsEnabled=false;

    /**
     * Creates an uninitialized instance.
     */
    public MSAPlugin(){
        surfaceAreaCalculator = new MolSurfaceArea();
    }
    
    @Override
    public boolean isLicensed(){
        return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
    }
    
    @Override
    public String getProductName(){
        return "Geometry Plugin Group";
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
     *  NAME        | TYPE          | DEF. | DESCRIPTION
     * -------------+---------------+------+----------------
     *  increments  | boolean       | none | Calculates the increments for each atom
     *  type        | vanderwaals | solvent| ASA | ASA_P | ASA_H| ASA+ |  ASA-     | none | See {@link MSAPlugin#getResult} for details
     *  solventradius|double             | 1.4  | Radius of the probe sphere (solvent molecule) in {@linkplain MSAPlugin#get3DMolecule 3D mode}
     * </pre>
     * @param params Initialization parameters.
     * @throws PluginException an error occurred during the initialization.
     */
    @Override
    public void setParameters(Properties params) throws PluginException{
        super.setParameters(params);
        String val;
        
        // This must be read before the type parsing, because it appends an extra token to the type
        // string.
        incrementsEnabled="true".equalsIgnoreCase(params.getProperty("increments"));
        
        // The last recognised token decides the mode. For example, "solvent,vanderwaals" ends in
        // VAN_DER_WAALS, while "vanderwaals,ASA_P" ends in SOLVENT. Any token starting with "asa"
        // selects SOLVENT, and "increments" leaves the mode unchanged.
        int areaType = VAN_DER_WAALS;
        
        val = params.getProperty("type");
        if(val != null){
            if(incrementsEnabled){
                //increments are reported alongside the requested types
                val = val + ",increments";
            }
            StringTokenizer st = new StringTokenizer(val, ",");
            // The tokens are counted before any are consumed. StringTokenizer skips empty tokens,
            // so "ASA,,ASA+" gives a two-slot array with no null entries.
            resultTypes = new Object[st.countTokens()];

            // The index advances only when a token is stored, so every slot is filled in order.
            for(int i = 0; st.hasMoreTokens(); ){
                val = removeWhitespace(st.nextToken());
                checkType(val, knownTypes);
                resultTypes[i++] = val;
                if ("vanderwaals".equalsIgnoreCase(val)) {
                    areaType = VAN_DER_WAALS;
                }else if("solvent".equalsIgnoreCase(val) || val.toLowerCase().startsWith("asa")){
                    areaType = SOLVENT;
                }                
            }
        }
        // This is applied even without a type parameter, so each setParameters call resets the
        // mode to VAN_DER_WAALS unless a type says otherwise.
        setSurfaceAreaType(areaType);
        
        val = params.getProperty("precision");
        setDoublePrecision(val);

        // The probe radius defaults to 1.4. A non-numeric solventradius makes Double.parseDouble
        // throw NumberFormatException.
        double x = 1.4;
        val = params.getProperty("solventradius");
        if(val != null)
            x = Double.parseDouble(val);
        // This is always applied, so a radius set earlier by setSolventRadius is replaced on every
        // setParameters call.
        setSolventRadius(x);
        
    }

    /**
     * Sets the type of the surface area.
     * @param type Can be {@link #VAN_DER_WAALS} or {@link #SOLVENT}.
     */
    public void setSurfaceAreaType(int type){
        surfaceAreaType = type;
    }

    /**
     * Checks whether the specified molecule is sutable for this calculation or not.
     * Currently reactions and R group structures are not allowed.
     * @param   mol the specified molecule that will be checked
     * @throws  PluginException thrown if the molecule is not defined for this
     *          plugin
     */
    public void checkMolecule(Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        if (mol.isReaction()) {
            throw new PluginException(
                "Calculation is not defined for reactions.");
        }
        if (isRgrouped(mol)) {
            throw new PluginException(
                "Calculation is not defined for molecules with R-groups.");
        }
    }
    
    /**
     * Passes <i>mol</i> to the internal {@link MolSurfaceArea}
     * object for calculation.
     */
    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        surfaceAreaCalculator.setMolecule(mol);
    }

    /**
     * Executes the surface area calculation.
     * @see #getErrorMessage()
     */ 
    @Override
    public boolean run() throws PluginException {
        checkLicense();
        // Any other int accepted by setSurfaceAreaType runs neither calculation.
        switch(surfaceAreaType){
        case VAN_DER_WAALS:     surfaceAreaCalculator.calcVDWSA();break;
        case SOLVENT:           surfaceAreaCalculator.calcSASA();break;
        }
        // A true return means success. getErrorMessage reads the same flag to build the text.
        return !(surfaceAreaCalculator.getCriticalErrorFlag());
    }
    
    @Override
    public String getErrorMessage(){
        if(surfaceAreaCalculator.getCriticalErrorFlag()){
            return "Inconsistent molecular structure.";
        }
        return "";
    }
    
    public Object[] getResultTypes() {
    	return resultTypes;
    }
    
    public int getResultDomain(Object type){
        return type.toString().
        equalsIgnoreCase("increments")	? DOMAIN_ATOM : DOMAIN_MOLECULE;
    }
    
    public int getResultCount(Object type){
        // Increments give one value per atom. Every other type is a single molecular value.
        return type.toString().
        equalsIgnoreCase("increments")	? getAtomCount() : 1;
    }

    /**
     * Sets the radius of the probe sphere in {@linkplain #get3DMolecule 3D mode}.
     * @param r The radius.
     */
    public void setSolventRadius(double r){
        surfaceAreaCalculator.setProbeRadius(r);
    }
    /**
     * Returns the surface area.
     * @return The surface area in &Aring;<tt>&#178;</tt>.
     * @see #getVDWSA()
     * @see #getASA()
     */
    public double getSurfaceArea(){
    	// SOLVENT returns the SASA. Every other mode value returns the Van der Waals area.
    	return (surfaceAreaType == SOLVENT) ? getASA() : getVDWSA();
    }
        /**
     * Returns the Van der Waals surface area.
     * @see #getVDWSA()
     * @see #getASA()
     */
    public double getVDWSA(){
    	return surfaceAreaCalculator.getVDWSA();
    }
    /**
     * Return surface area.
     * (Accessible Surface Area, Solvent Accessible Surface Area, Hydrophobic Surface Area, Polar Surface Area )
     * @see #getVDWSA()
     */
    public double getASA(){
    	return surfaceAreaCalculator.getSASA();
    }
    /**
     * Returns positive surface area.
     * @see #getASA()
     * @see #getASANegative()
     */
    public double getASAPlus(){
    	return surfaceAreaCalculator.getASAPlus();
    }
    /**
     * Returns negative surface area.
     * @see #getASA()
     * @see #getASAPlus()
     */
    public double getASANegative(){
    	return surfaceAreaCalculator.getASANegative();
    }
    /**
     * Returns hydrophobic surface area.
     * @see #getASA()
     * @see #getASAPolar()
     */
    public double getASAHydrophobic(){
    	return surfaceAreaCalculator.getASAHydrophobic();
    }
    /**
     * Returns polar surface area.
     * @see #getASA()
     * @see #getASAHydrophobic()
     */
    public double getASAPolar(){
    	return surfaceAreaCalculator.getASAPolar();
    }
    /**
     * Returns the surface area increment of the specified atom.
     * @param atom The index of the atom (0-based).
     * @see #getResult
     */
    public double getAtomicSurfaceAreaIncrement(int atom){
		// The public atom index is mapped through getAtomIndex before the lookup.
		return surfaceAreaCalculator.getAtomicSA(getAtomIndex(atom));
    }

	public Molecule get3DMolecule(){
		return surfaceAreaCalculator.getMolecule();
    }
    
    public Object getResult(Object resultID, int atom) throws PluginException{
    	String type = resultID.toString();
    	// Matching ignores case. "vanderwaals", "solvent" and any other string fall through to
    	// getSurfaceArea, so they yield whichever area the current mode selects.
    	if(type.equalsIgnoreCase("increments")){
    		return new Double(getAtomicSurfaceAreaIncrement(atom));
    	}else if(type.equalsIgnoreCase("ASA")){
    		return new Double(getASA());
    	}else if(type.equalsIgnoreCase("ASA+")){
    		return new Double(getASAPlus());
    	}else if(type.equalsIgnoreCase("ASA-")){
    		return new Double(getASANegative());
    	}else if(type.equalsIgnoreCase("ASA_H")){
    		return new Double(getASAHydrophobic());
    	}else if(type.equalsIgnoreCase("ASA_P")){
    		return new Double(getASAPolar());
    	}
    	return new Double(getSurfaceArea());
    }
    
    public String getResultAsString(Object resultID, int atom, Object result) throws PluginException{
    	if(!(result instanceof Double)){
    		throw new PluginException("Result is not a Double object: "+result);
    	}
    	return format(((Double)result).doubleValue());
    }
    
    /**
     * Returns a copy of the molecule with its properties cleared.
     */
    protected Molecule getDisplayMolecule(){
        // The clone keeps the result properties and labels off the calculator's molecule. Clearing
        // the properties leaves only the values written by getResultMolecule.
        Molecule m = surfaceAreaCalculator.getMolecule().cloneMoleculeWithDocument();
        m.clearProperties();
        return m;
    }

    public String getTypeString(Object resultID) {
    	String type = resultID.toString();
        if (type.equalsIgnoreCase("vanderwaals")) {
            return "Van der Waals surface area (3D)";
        }
        if (type.equalsIgnoreCase("solvent")) {
            return "Solvent accessible surface area (3D)";
        }
        if (type.equalsIgnoreCase("ASA")) {
            return "ASA";
        }
        if (type.equalsIgnoreCase("ASA+")) {
            return "ASA+";
        }
        if (type.equalsIgnoreCase("ASA-")) {
            return "ASA-";
        }
        if (type.equalsIgnoreCase("ASA_H")) {
            return "ASA_H";
        }
        if (type.equalsIgnoreCase("ASA_P")) {
            return "ASA_P";
        }   
        
        // Unlisted types such as "increments" are returned unchanged.
        return type;
    }
    
    public Molecule getResultMolecule() throws PluginException {
        Molecule res = getDisplayMolecule();
        
        // The properties follow the mode, not resultTypes. SOLVENT mode always writes all five ASA
        // values, whichever types were requested.
        String[] values = null;
        switch(surfaceAreaType){
        case VAN_DER_WAALS:     values = new String[]{"vanderwaals"};break;
        case SOLVENT:           values = new String[]{"ASA","ASA+","ASA-","ASA_H","ASA_P"};break;
        }
        
        for(int i=0; i<values.length;i++){
            // The atom argument 0 is ignored for these molecular types.
            res.setProperty(values[i], format(((Double)getResult(values[i], 0)).doubleValue()));
        }
        if(incrementsEnabled){
        	// Atoms of the clone are labelled by their raw index i, without the getAtomIndex
        	// mapping used in getAtomicSurfaceAreaIncrement.
        	int nAtom = res.getAtomCount();
        	for(int i = 0; i < nAtom; i++){
        		String val = format(surfaceAreaCalculator.getAtomicSA(i));
        		MolAtom a = res.getAtom(i);
    			a.setExtraLabel(val);
        	}
        }
        return res;
    }

    /**
     * Returns false.
     */
    public boolean isMultiThreadedRunEnabled() {
        // Each plugin holds one MolSurfaceArea whose results are read after run, so one instance
        // serves one run at a time.
        return false;
    }
    
}
