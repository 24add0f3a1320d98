/*
 * Tests stereoisomer enumeration. The enumerate helper prepares the plugin, calls the private
 * generator that matches the stereoisomerism parameter, and may pass the isomers through the 3D
 * check. It then stores the isomers in the plugin's stereoisomers field, where the public getters
 * and the output class read them. count parses the count result, and output returns the output
 * class's returned text followed by what it wrote to the stream.
 */
package beldetia.marvin.calculations;

import beldetia.common.util.MProgressMonitor;
import beldetia.formats.MolImporter;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class StereoisomerPluginTest {

	/** Sets up the plugin through the framework, then runs what run() runs after checkLicense(). */
	static StereoisomerPlugin enumerate(String smiles, String... kv) throws Exception {
		StereoisomerPlugin plugin = PluginTests.prepare(new StereoisomerPlugin(), smiles, kv);
		// Any value other than tetrahedral or doublebond, including the default both, picks the
		// generator for all isomers.
		String type = PluginTests.params(kv).getProperty("stereoisomerism", "both");
		String generator = type.equals("tetrahedral") ? "generateTetrahedralIsomers"
				: type.equals("doublebond") ? "generateDoubleBondIsomers" : "generateAllIsomers";
		// Each generator takes the plugin's inputMolecule field.
		Object isomers = PluginTests.call(plugin, generator, new Class<?>[]{Molecule.class}, PluginTests.get(plugin, "inputMolecule"));
		boolean in3D = (Boolean) PluginTests.get(plugin, "in3D");
		// The 3D check runs when verify3d or in3d is set, and the in3D flag is passed on to it.
		if ((Boolean) PluginTests.get(plugin, "check3DStereo") || in3D) {
			isomers = PluginTests.call(plugin, "check3DStructures", new Class<?>[]{Molecule[].class, boolean.class}, isomers, in3D);
		}
		// Writing the field lets getStereoisomers, the count result and the output class see these
		// isomers.
		PluginTests.set(plugin, "stereoisomers", isomers);
		return plugin;
	}

	static int count(String smiles, String... kv) throws Exception {
		StereoisomerPlugin p = enumerate(smiles, kv);
		return Integer.parseInt(p.getResultAsString("count", 0, p.getResult("count", 0)));
	}

	@Test
	void enumeratesTetrahedralAndDoubleBondStereoisomers() throws Exception {
		// Butan-2-ol has one centre, giving 2 isomers; CC=CC(C)O has one centre and one stereo
		// double bond, giving 2×2 = 4.
		assertEquals(2, count("CC(O)CC"));
		assertEquals(4, count("CC=CC(C)O"));
	}

	@Test
	void mesoFormIsCountedOnce() throws Exception {
		// Two centres would give 4 isomers, but the meso form is counted once, so the count is 3.
		assertEquals(3, count("OC(=O)C(O)C(O)C(=O)O"));
	}

	@Test
	void doubleBondEnumerationOnly() throws Exception {
		assertEquals(2, count("CC=CC", "stereoisomerism=doublebond"));
		// 2-methylbut-2-ene carries two methyls on one end of its double bond, so there is no E/Z
		// pair and the count is 1.
		assertEquals(1, count("CC=C(C)C", "stereoisomerism=doublebond"));
	}

	@Test
	void protectedCentreKeepsItsParity() throws Exception {
		// Only the unmarked centre at atom 3 varies, giving 2 isomers that keep atom 1's input
		// parity.
		StereoisomerPlugin p = enumerate("C[C@H](O)C(C)O", "protecttetrahedralstereo=true");
		int given = MolImporter.importMol("C[C@H](O)C(C)O", "smiles").getParity(1);
		assertEquals(2, p.getStereoisomerCount());
		for (Molecule m : p.getStereoisomers()) assertEquals(given, m.getParity(1));
	}

	@Test
	void severalFragmentsAreRefused() throws Exception {
		StereoisomerPlugin plugin = new StereoisomerPlugin();
		PluginException e = assertThrows(PluginException.class, () -> plugin.setMolecule(MolImporter.importMol("CC(O)CC.CO", "smiles")));
		assertEquals("Calculation is not defined for multi-fragment molecules.", e.getMessage());
	}

	@Test
	void maximumLimitsTheIsomers() throws Exception {
		// The limit of 1 cuts butan-2-ol's two isomers down to one.
		assertEquals(1, count("CC(O)CC", "maxstereoisomers=1"));
	}

	@Test
	void verify3dKeepsBothIsomersAndIn3dReturnsThemIn3D() throws Exception {
		assertEquals(2, count("CC(O)CC", "verify3d=true"));
		StereoisomerPlugin p = enumerate("CC(O)CC", "in3d=true");
		assertEquals(2, p.getStereoisomerCount());
		for (Molecule m : p.getStereoisomers()) assertEquals(3, m.getDim());
	}

	@Test
	void check3DGoesOnPastAFailedCleanAndStopsWhenCancelled() throws Exception {
		StereoisomerPlugin p = enumerate("CC(O)CC");
		Molecule[] structs = {MolImporter.importMol("F[Sb](F)(F)(F)(F)F", "smiles"), MolImporter.importMol("CC(O)CC", "smiles")};
		Class<?>[] types = {Molecule[].class, boolean.class};
		// The first structure is dropped, but the loop still reaches the second, so one structure
		// comes back.
		assertEquals(1, ((Molecule[]) PluginTests.call(p, "check3DStructures", types, structs, false)).length);
		// This monitor always reports cancellation and offers no child monitor for sub-tasks.
		p.setProgressMonitor(new MProgressMonitor() {
			public void initProgressMonitor(String note, int min, int max) {}
			public void setProgressValue(int value) {}
			public boolean isCanceled() { return true; }
			public MProgressMonitor getChild() { return null; }
		});
		// After cancellation the check returns an empty array, even for a structure it kept
		// before.
		assertEquals(0, ((Molecule[]) PluginTests.call(p, "check3DStructures", types, new Molecule[]{structs[1]}, false)).length);
	}

	@Test
	void outputPrintsCountOrStructures() throws Exception {
		assertEquals("2\n", output("count"));
		String sdf = output("structures", "format=sdf");
		// Splitting at the record separator leaves one more piece than there are records, so 2
		// means two SDF records.
		assertEquals(2, sdf.split("\\$\\$\\$\\$").length - 1);
		assertTrue(sdf.contains("M  END"));
		// The structures type without a format writes nothing and returns nothing.
		assertEquals("", output("structures"));
	}

	static String output(String type, String... kv) throws Exception {
		StereoisomerPlugin plugin = enumerate("CC(O)CC", "type=" + type);
		StereoisomerPluginOutput out = new StereoisomerPluginOutput();
		out.setPlugin(plugin);
		out.setParameters(PluginTests.params(kv));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out.setOutputStream(bytes);
		String text = out.getResult(MolImporter.importMol("CC(O)CC", "smiles"));
		// close(1) ends the output after its single input molecule.
		out.close(1);
		return text + bytes;
	}
}
