/*
 * Tests that the stereoisomer display shows one picture per isomer and draws it in 2D or 3D as the
 * plugin asks. The component helper hands the plugin to a new display, and picture takes the image
 * out of the i-th label. samePixels compares that image pixel by pixel with the molecule's own
 * toImage output at 250 by 250.
 */
package beldetia.marvin.calculations;

import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import java.awt.Container;
import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.*;

class StereoisomerPluginDisplayTest {

	static Container component(StereoisomerPlugin plugin) throws Exception {
		StereoisomerPluginDisplay display = new StereoisomerPluginDisplay();
		display.setPlugin(plugin);
		return (Container) display.getComponent();
	}

	static BufferedImage picture(Container c, int i) {
		// Each child must be a JLabel whose ImageIcon holds a BufferedImage; any other kind fails
		// with a ClassCastException.
		return (BufferedImage) ((ImageIcon) ((JLabel) c.getComponent(i)).getIcon()).getImage();
	}

	static boolean samePixels(BufferedImage a, BufferedImage b) {
		// The loops run over the first image's size, so the second image must be at least as
		// large.
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
		return true;
	}

	@Test
	void showsOnePictureForEachStereoisomer() throws Exception {
		StereoisomerPlugin plugin = StereoisomerPluginTest.enumerate("OC(=O)C(O)C(O)C(=O)O");
		Container c = component(plugin);
		// Tartaric acid has two enantiomers and one meso form, which gives three labels.
		assertEquals(3, c.getComponentCount());
		assertTrue(samePixels(picture(c, 0), plugin.getStereoisomer(0).toImage(2, 250, 250)));
	}

	@Test
	void in3DShowsTheMoleculesFromTheir3DCoordinates() throws Exception {
		StereoisomerPlugin plugin = StereoisomerPluginTest.enumerate("CC(O)CC", "in3d=true");
		StereoisomerPluginDisplay display = new StereoisomerPluginDisplay();
		display.setPlugin(plugin);
		assertEquals(3, display.getViewDim());
		Molecule m = plugin.getStereoisomer(0);
		BufferedImage shown = picture((Container) display.getComponent(), 0);
		assertTrue(samePixels(shown, m.toImage(3, 250, 250)));
		// The 2D drawing must differ from the one shown, so ignoring the 3D coordinates would be
		// noticed.
		assertFalse(samePixels(shown, m.toImage(2, 250, 250)));
	}
}
