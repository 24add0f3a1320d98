/*
 * Tests the structural frameworks output. For each input, the shared plugin gets the molecule and
 * runs, and the output class writes that input's framework to a byte stream; the output is closed
 * after all inputs. The expected texts show side chains removed while rings and the chains linking
 * them stay. An acyclic input gives an empty line, and stereo configuration survives.
 */
package beldetia.marvin.calculations;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class StructuralFrameworksPluginOutputTest {

	/** Writes the framework of each input through the output class, as the host does. */
	static String frameworks(Properties params, String... smiles) throws Exception {
		StructuralFrameworksPlugin plugin = new StructuralFrameworksPlugin();
		plugin.setParameters(params);
		StructuralFrameworksPluginOutput out = new StructuralFrameworksPluginOutput();
		out.setPlugin(plugin);
		out.setParameters(params);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out.setOutputStream(bytes);
		for (String s : smiles) {
			Molecule m = MolImporter.importMol(s, "smiles");
			plugin.setMolecule(m);
			plugin.run();
			out.getResult(m);
		}
		// close is told how many inputs were written.
		out.close(smiles.length);
		return bytes.toString();
	}

	static Properties format(String f) {
		Properties p = new Properties();
		p.setProperty("format", f);
		return p;
	}

	@Test
	void writesTheFrameworkOfEachInput() throws Exception {
		// Ibuprofen keeps its benzene, the second input keeps both rings and their two-carbon
		// linker, and butane, which has no ring, gives an empty line.
		assertEquals("c1ccccc1\nC(Cc1ccccc1)c1ccccc1\n\n",
				frameworks(format("smiles"), "CC(C)Cc1ccc(cc1)C(C)C(O)=O", "CCc1ccccc1CCc1ccccc1", "CCCC"));
	}

	@Test
	void exocyclicAtomsAreSideChainsAndRingSystemsStayWhole() throws Exception {
		// Cyclopentanone loses its exocyclic oxygen, and 2-methylnaphthalene keeps its whole fused
		// ring system.
		assertEquals("C1CCCC1\nc1ccc(cccc2)c2c1\n", frameworks(format("smiles"), "O=C1CCCC1", "Cc1ccc2ccccc2c1"));
	}

	@Test
	void aStereocentreKeepsItsConfigurationWhenASideChainBecomesAHydrogen() throws Exception {
		String[] out = frameworks(format("smiles"), "C[C@]1(c2ccccc2)CCOC1", "[C@H]1(c2ccccc2)CCOC1",
				"C[C@@]1(c2ccccc2)CCOC1", "[C@@H]1(c2ccccc2)CCOC1").split("\n");
		// A methyl or a hydrogen on the same centre must give the same framework, for each
		// handedness.
		assertEquals(out[1], out[0]);
		assertEquals(out[3], out[2]);
		assertNotEquals(out[0], out[2]);
	}

	@Test
	void withoutAFormatItWritesSdf() throws Exception {
		String sdf = frameworks(new Properties(), "c1ccccc1C");
		// Toluene's framework is benzene, so the counts line lists 6 atoms and 6 bonds.
		assertTrue(sdf.contains("  6  6  0"), sdf);
		assertTrue(sdf.endsWith("$$$$\n"));
	}
}
