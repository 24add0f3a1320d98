/*
 * Shows stereoisomer results in 3D when the plugin's in3D flag is set and in 2D otherwise, and
 * supplies a dialog progress monitor that decides whether to pop up, and does so, after 5 ms.
 */
package beldetia.marvin.calculations;

import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.swing.MDialogProgressMonitor;

import java.awt.Component;

public class StereoisomerPluginDisplay extends MultipleMoleculeDisplay {

    @Override
    protected int getViewDim() {
        return ((StereoisomerPlugin)getPlugin()).isIn3D()?3:2;
    }

    @Override
    public MProgressMonitor getProgressMonitor(Component parentComponent) {
        MDialogProgressMonitor mpm = new MDialogProgressMonitor(parentComponent, getTitle());
        mpm.setMillisToDecideToPopup(5);
        mpm.setMillisToPopup(5);
        return mpm;
    }
}
