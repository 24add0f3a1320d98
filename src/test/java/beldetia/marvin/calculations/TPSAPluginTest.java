/*
 * Tests the topological polar surface area plugin only through its public calls, including run().
 * The psa helper returns the text result, or else the error or refusal message. Reference values
 * cover alcohols, pyridine, an acid, sulfur handling and three-membered rings, and further tests
 * cover aromatization of Kekulé input and the refusal of reactions and inconsistent structures.
 */
package beldetia.marvin.calculations;

import beldetia.formats.MolImporter;
import beldetia.marvin.plugin.PluginException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TPSAPluginTest {

	/** Runs the plugin on a SMILES the way the host does and returns its text result or message. */
	static String psa(String smiles, String... params) throws Exception {
		TPSAPlugin plugin = new TPSAPlugin();
		plugin.setParameters(PluginTests.params(params));
		try {
			plugin.setMolecule(MolImporter.importMol(smiles, "smiles"));
			// A run() that returns false reports through getErrorMessage, while setMolecule
			// refuses by throwing; either way the message becomes the result text.
			if (!plugin.run()) return plugin.getErrorMessage();
		} catch (PluginException e) {
			return e.getMessage();
		}
		return plugin.getResultAsString("psa", 0, plugin.getResult("psa", 0));
	}

	@Test
	void polarSurfaceAreasOfSmallMolecules() throws Exception {
		assertEquals("20.23", psa("CCO"));
		assertEquals("12.89", psa("c1ccncc1"));
		assertEquals("57.53", psa("OCC(=O)O"));
	}

	@Test
	void kekuleInputIsAromatizedBeforeTheCalculation() throws Exception {
		// Kekulé pyridine must give the same 12.89 as the aromatic input.
		assertEquals("12.89", psa("C1=CC=NC=C1"));
	}

	@Test
	void sulfurCountsOnlyWhenNotExcluded() throws Exception {
		// Sulfur is left out by default, and a zero area prints as "0" with no decimals.
		assertEquals("0", psa("CSC"));
		assertEquals("25.3", psa("CSC", "excludesulfur=false"));
	}

	@Test
	void threeMemberedRingsUseTheirOwnContributions() throws Exception {
		// Ertl's values for the epoxide oxygen and the aziridine NH.
		assertEquals("12.53", psa("C1CO1"));
		assertEquals("21.94", psa("C1CN1"));
	}

	@Test
	void reactionsAndInconsistentStructuresAreRefused() throws Exception {
		assertEquals("Calculation is not defined for reactions.", psa("CC>>CO"));
		// The central carbon has five neighbours.
		assertEquals("Inconsistent molecular structure.", psa("CC(C)(C)(C)C"));
	}
}
