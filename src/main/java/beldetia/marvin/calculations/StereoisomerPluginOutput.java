/*
 * Picks the output for a molecule from the plugin's first result type: "count" prints the count,
 * and otherwise structures are written only when the output is molecular.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

public class StereoisomerPluginOutput extends MultipleMoleculeOutput {

    @Override
    public String getResult(Molecule mol) throws PluginException {
        if ("count".equalsIgnoreCase((String)plugin.getResultTypes()[0])) {
            return getResult(mol, TYPE_COUNT);
        } else
            return isMolecular() ? getResult(mol, TYPE_STRUCTURES) : "";
    }
}
