/*
 * Tests the molar refractivity plugin by preparing it through the framework and then running its
 * calculator's atomic calculation directly. The molar helper parses the whole-molecule text
 * result. The tests cover reference values, aromatic and carbonyl bond forms, the handling of
 * explicit hydrogens, per-atom increment labels with an optional hydrogen share, and refusal of
 * unknown types.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.Refractivity;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RefractivityPluginTest {

	/** Sets up the plugin through the framework, then runs what run() runs after checkLicense(). */
	static RefractivityPlugin refractivity(String smiles, String... kv) throws Exception {
		RefractivityPlugin plugin = PluginTests.prepare(new RefractivityPlugin(), smiles, kv);
		((Refractivity) PluginTests.get(plugin, "refractivityCalculator")).calcAtomicRefrac();
		return plugin;
	}

	static double molar(String smiles) throws Exception {
		RefractivityPlugin p = refractivity(smiles);
		return Double.parseDouble(p.getResultAsString("refractivity", 0, p.getResult("refractivity", 0)));
	}

	@Test
	void molarRefractivity() throws Exception {
		// Ethanol must come within 0.3 of 12.96.
		assertEquals(12.96, molar("CCO"), 0.3);
		RefractivityPlugin p = refractivity("CCO");
		assertEquals(p.getResultAsString("refractivity", 0, p.getResult("refractivity", 0)),
				p.getResultMolecule().getProperty("refractivity"));
	}

	@Test
	void aromaticRingsAndCarbonylsUseTheirBondForms() throws Exception {
		// Benzene and acetone both allow a tolerance of 0.5.
		assertEquals(26.3, molar("c1ccccc1"), 0.5);
		assertEquals(16.1, molar("CC(C)=O"), 0.5);
	}

	@Test
	void explicitHydrogensCountAsImplicitOnes() throws Exception {
		// Fully explicit methanol must give the same value as the implicit form.
		assertEquals(molar("CO"), molar("[H]OC([H])([H])[H]"), 1e-9);
	}

	@Test
	void incrementsLabelEachAtomWithHydrogenShareOnRequest() throws Exception {
		Molecule m = refractivity("CO", "type=increments").getResultMolecule();
		// Atom 0 is the carbon and atom 1 the oxygen, and each is labelled with its own increment.
		assertEquals("2.591", m.getAtom(0).getExtraLabel());
		assertEquals("1.518", m.getAtom(1).getExtraLabel());
		m = refractivity("CO", "type=increments", "inch=true").getResultMolecule();
		// With inch, the carbon's label adds in parentheses the 3.084 that its three hydrogens
		// contribute.
		assertEquals("2.591 (3.084)", m.getAtom(0).getExtraLabel());
		RefractivityPlugin h = refractivity("CO", "type=implh");
		// The implh type returns that hydrogen share alone as the atom's result.
		assertEquals("3.084", h.getResultAsString("implh", 0, h.getResult("implh", 0)));
	}

	@Test
	void unknownTypeIsRefused() {
		PluginException e = assertThrows(PluginException.class,
				() -> new RefractivityPlugin().setParameters(PluginTests.params("type=foo")));
		assertTrue(e.getMessage().contains("foo"));
	}
}
