/*
 * Computes the topological polar surface area of one molecule by delegating to a TPSA calculator
 * kept for the plugin's lifetime. setInputMolecule hands the molecule to the calculator, and the
 * sulfur and phosphorus options are passed straight to it. run triggers the calculation and
 * reports failure through the calculator's critical error flag. The getters, getResult and
 * getResultMolecule then read the stored area back.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.TPSA;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

public class TPSAPlugin extends MajorMicrospeciesAccessorPlugin {

    @Override
    public String getProductName() {
        return "Free Plugin";
    }

    private final Object[] resultTypes = {"psa"};

    private final TPSA tpsaCalculator = new TPSA();

    /**
     *  Possible parameters:
     *    - precision=[number of digits]
     *    - excludesulfur=[true|false]
     *    - excludephosphorus=[true|false]
     */
    @Override
    public void setParameters(Properties parameters)
            throws PluginException {
        super.setParameters(parameters);

        setDoublePrecision(parameters.getProperty("precision"));
        // Both exclusions default to true when the key is absent; only a case-insensitive "true"
        // enables them, and any other value disables them.
        setExcludeSulfur("true".equalsIgnoreCase(parameters.getProperty("excludesulfur", "true")));
        setExcludePhosphorus("true".equalsIgnoreCase(parameters.getProperty("excludephosphorus", "true")));
    }

    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        if (mol.isReaction()) {
            throw new PluginException("Calculation is not defined for reactions.");
        }
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        tpsaCalculator.setMolecule(mol);
    }

    public void setExcludeSulfur(boolean b) {
        tpsaCalculator.excludeSulfur(b);
    }

    public void setExcludePhosphorus(boolean b) {
        tpsaCalculator.excludePhosphorus(b);
    }

    @Override
    public boolean run() throws PluginException {
        tpsaCalculator.calcTPSA();
        // A false return signals a critical error, which getErrorMessage then reports as an
        // inconsistent structure.
        return !tpsaCalculator.getCriticalErrorFlag();
    }

    @Override
    public String getErrorMessage() {
        if (tpsaCalculator.getCriticalErrorFlag()) {
            return "Inconsistent molecular structure.";
        }
        return "";
    }

    @Override
    public Object[] getResultTypes() {
        return resultTypes;
    }

    @Override
    public int getResultDomain(Object type) {
        return DOMAIN_MOLECULE;
    }

    @Override
    public int getResultCount(Object type) {
        return 1;
    }

    @Deprecated
    public double getTPSA() {
        return getSurfaceArea();
    }

    public double getSurfaceArea() {
        return tpsaCalculator.getTPSA();
    }

    @Override
    public Object getResult(Object type, int atomNo) throws PluginException {
        // There is only one result, so type and atomNo are ignored and the area is boxed as a
        // Double.
        return new Double(getSurfaceArea());
    }

    @Override
    public String getResultAsString(Object type, int atomNo, Object result) throws PluginException {
        if (result instanceof Double) {
            return format((Double) result);
        } else {
            throw new PluginException("Result is not a Double object: " + result);
        }
    }

    @Override
    public String getTypeString(Object type) {
        return "Polar surface area";
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        // The display molecule carries the formatted area as its psa property.
        Molecule molecule = getDisplayMolecule();
        molecule.setProperty("psa", format(getSurfaceArea()));
        return molecule;
    }
}
