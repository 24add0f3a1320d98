package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPluginOutput;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * Command-line output of a plugin whose result is a set of molecules: their count, or the
 * molecules written in the format given by the "format" parameter.
 */
public class MultipleMoleculeOutput extends CalculatorPluginOutput {
    public static final int TYPE_COUNT = 0;
    public static final int TYPE_STRUCTURES = 1;

    private String format = null;

    @Override
    public void setParameters(Properties parameters) throws PluginException {
        super.setParameters(parameters);
        format = parameters.getProperty("format");
    }

    /**
     * Returns true if an output format is set.
     */
    @Override
    public boolean isMolecular() {
        return format != null;
    }

    /**
     * The plugin's molecule count, or each of its molecules written in the output format.
     */
    public String getResult(Molecule mol, int type) throws PluginException {
        PluginMDocSource source = getPlugin().getResultSource();
        if (type == TYPE_COUNT) {
            return source.getCount() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (Object m; (m = source.next()) != null; ) {
            String text = ((Molecule) m).toFormat(format);
            sb.append(text.endsWith("\n") ? text : text + "\n");
        }
        return sb.toString();
    }
}
