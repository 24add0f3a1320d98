/*
 * Writes each structural-frameworks result molecule through a MolExporter in the requested format
 * rather than returning it as text. The calls depend on order: setParameters picks the format,
 * falling back to SDF with a warning on standard error; setOutputStream creates the exporter;
 * getResult writes the plugin's current result molecule; close finishes the exporter with the
 * total count.
 */
package beldetia.marvin.calculations;

import beldetia.formats.MolExporter;
import beldetia.marvin.plugin.CalculatorPluginOutput;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class StructuralFrameworksPluginOutput extends CalculatorPluginOutput {

    private String format = null;
    private MolExporter exporter = null;

    @Override
    public void setParameters(Properties parameters)
            throws PluginException {
        super.setParameters(parameters);
        this.format = parameters.getProperty("format");
        if (format == null) {
            format = "sdf";
            System.err.println("Warning! No format given, using " + format);
        }
    }

    /**
     * Returns true if an output format is set.
     *
     * @return true if an output format is set
     */
    @Override
    public boolean isMolecular() {
        // Once setParameters has run the format is never null, so this returns true from then on.
        return (format != null);
    }

    @Override
    public void setOutputStream(OutputStream out)
            throws IOException {
        if (format != null) {
            exporter = new MolExporter(out, format);
        }
    }

    @Override
    public void close(int totalCount)
            throws IOException {
        if (exporter != null) {
            exporter.close(totalCount);
        }
    }

    @Override
    public String getResult(Molecule mol)
            throws PluginException {
        StructuralFrameworksPlugin plugin = (StructuralFrameworksPlugin) this.getPlugin();
        try {
            // The molecule argument is ignored and the plugin's own result is written, so the text
            // result is empty; the exporter exists only after setOutputStream has been called.
            exporter.write(plugin.getResultMolecule());
            return "";
        } catch (IOException ioex) {
            throw new PluginException(ioex);
        }
    }
}
