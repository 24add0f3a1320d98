package beldetia.marvin.calculations;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.struc.Molecule;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.Component;
import java.awt.GridLayout;

/**
 * Window content of a plugin whose result is a set of molecules: one picture a molecule.
 */
public class MultipleMoleculeDisplay {
    private static final int PICTURE_SIZE = 250;

    private CalculatorPlugin plugin = null;

    public void setPlugin(CalculatorPlugin plugin) {
        this.plugin = plugin;
    }

    public CalculatorPlugin getPlugin() {
        return plugin;
    }

    public String getTitle() {
        return plugin.getTypeString(plugin.getResultTypes()[0]);
    }

    /**
     * The dimension the molecules are shown in: 2 unless a plugin keeps 3D coordinates.
     */
    protected int getViewDim() {
        return 2;
    }

    /**
     * The monitor that shows the progress of the plugin's run, or null for none.
     */
    public MProgressMonitor getProgressMonitor(Component parentComponent) {
        return null;
    }

    /**
     * A panel with a picture of each result molecule of the plugin's last run.
     */
    public Component getComponent() throws PluginException {
        PluginMDocSource source = plugin.getResultSource();
        JPanel panel = new JPanel(new GridLayout(0, Math.max(1, Math.min(4, source.getCount()))));
        for (Object m; (m = source.next()) != null; ) {
            panel.add(new JLabel(new ImageIcon(((Molecule) m).toImage(getViewDim(), PICTURE_SIZE, PICTURE_SIZE))));
        }
        return panel;
    }
}
