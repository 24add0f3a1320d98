package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Calculates the Bemis-Murcko framework of a molecule (J. Med. Chem. 1996, 39, 2887): its ring
 * systems and the chains that link them, with every side chain removed.
 */
public class StructuralFrameworksPlugin extends CalculatorPlugin {

    private final Object[] resultTypes = {"bemismurcko"};

    private Molecule inputMolecule = null;
    private Molecule framework = null;

    @Override
    public String getProductName() {
        return "Structural Frameworks Plugin";
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        inputMolecule = mol;
    }

    /**
     * Removes terminal atoms until none is left: what remains are the rings and the chains between
     * them, an empty molecule for an acyclic input. Each removed bond leaves a hydrogen on the
     * atom that stays. The toolkit's parity follows the order of an atom's neighbours by index,
     * hydrogens last, so it flips when the new hydrogen passes an odd number of neighbours.
     */
    @Override
    public boolean run() throws PluginException {
        framework = inputMolecule.cloneMolecule();
        framework.clearProperties();
        boolean removed = true;
        while (removed) {
            removed = false;
            for (MolAtom a : framework.getAtomArray()) {
                if (a.getBondCount() > 1) continue;
                if (a.getBondCount() == 1) {
                    MolBond b = a.getBond(0);
                    MolAtom other = b.getOtherAtom(a);
                    other.setImplicitHcount(other.getImplicitHcount() + b.getType());
                    int passed = 0, o = framework.indexOf(other), p = framework.getParity(o);
                    for (int j = 0; j < other.getBondCount(); j++) {
                        if (framework.indexOf(other.getLigand(j)) > framework.indexOf(a)) passed++;
                    }
                    if (passed % 2 == 1 && (p == 1 || p == 2)) framework.setParity(o, 3 - p);
                }
                framework.removeAtom(a);
                removed = true;
            }
        }
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return resultTypes;
    }

    @Override
    public String getTypeString(Object type) {
        return "Bemis-Murcko framework";
    }

    @Override
    public int getResultDomain(Object type) {
        return DOMAIN_MOLECULE;
    }

    @Override
    public int getResultCount(Object type) {
        return 1;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        return getResultMolecule();
    }

    @Override
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        return ((Molecule) result).toFormat("smiles");
    }

    @Override
    public Molecule getResultMolecule() throws PluginException {
        return framework;
    }
}
