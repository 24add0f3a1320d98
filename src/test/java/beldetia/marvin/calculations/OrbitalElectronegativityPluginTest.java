/*
 * Tests the orbital electronegativity plugin, which gives each atom a sigma and a pi value. The
 * oen helper sets the plugin up through its parameters and molecule, then runs its charge
 * calculator directly, using major-resonance charges when takeResonantStructures is set. The text
 * and value helpers read one atom's result as the plugin prints it; an empty text means the atom
 * has no value of that type. The tests cover ordering by element, missing pi values on saturated
 * atoms, Kekulé and aromatic forms, resonance averaging, and case-insensitive type checks.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.Charge;
import beldetia.formats.MolImporter;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OrbitalElectronegativityPluginTest {

	/** Sets up the plugin through the framework, then runs what run() runs after checkLicense(). */
	static OrbitalElectronegativityPlugin oen(String smiles, String... kv) throws Exception {
		OrbitalElectronegativityPlugin plugin = PluginTests.prepare(new OrbitalElectronegativityPlugin(), smiles, kv);
		Charge charge = (Charge) PluginTests.get(plugin, "chargeCalculator");
		if ((Boolean) PluginTests.get(plugin, "takeResonantStructures")) {
			charge.calcMajorResonanceCharge();
		} else {
			charge.calcCharges();
		}
		return plugin;
	}

	static String text(OrbitalElectronegativityPlugin p, String type, int atom) throws Exception {
		return p.getResultAsString(type, atom, p.getResult(type, atom));
	}

	static double value(OrbitalElectronegativityPlugin p, String type, int atom) throws Exception {
		// Call this only for atoms that have a value, because an empty text cannot be parsed as a
		// number.
		return Double.parseDouble(text(p, type, atom));
	}

	@Test
	void sigmaFollowsElectronegativityAndSaturatedAtomsHaveNoPi() throws Exception {
		OrbitalElectronegativityPlugin p = oen("CCO", "type=sigma,pi");
		// Atoms 0, 1 and 2 are C, C and O, so sigma must rise towards the oxygen and towards the
		// carbon bonded to it.
		assertTrue(value(p, "sigma", 2) > value(p, "sigma", 1));
		assertTrue(value(p, "sigma", 1) > value(p, "sigma", 0));
		for (int i = 0; i < 3; i++) assertEquals("", text(p, "pi", i));
		Molecule m = p.getResultMolecule();
		// The oxygen's label is its sigma text.
		assertEquals(text(p, "sigma", 2), m.getAtom(2).getExtraLabel());
	}

	@Test
	void piValuesOnlyForTheCarbonylGroup() throws Exception {
		OrbitalElectronegativityPlugin p = oen("CC(C)=O", "type=pi");
		// In acetone, atoms 0 and 2 are the methyl carbons, atom 1 is the carbonyl carbon and atom
		// 3 is the oxygen.
		assertEquals("", text(p, "pi", 0));
		assertEquals("", text(p, "pi", 2));
		assertTrue(value(p, "pi", 3) > value(p, "pi", 1));
		// Only pi was requested, so an atom without a pi value gets an empty label.
		assertEquals("", p.getResultMolecule().getAtom(0).getExtraLabel());
	}

	@Test
	void kekuleBenzeneGetsOneValueForAllCarbons() throws Exception {
		OrbitalElectronegativityPlugin p = oen("C1=CC=CC=C1");
		for (int i = 1; i < 6; i++) {
			// All six carbons must print the same text, so the alternating single and double bonds
			// leave no trace.
			assertEquals(text(p, "sigma", 0), text(p, "sigma", i));
			assertEquals(text(p, "pi", 0), text(p, "pi", i));
		}
	}

	@Test
	void aromaticLonePairDonorGetsTheValuesOfItsKekuleForm() throws Exception {
		Charge kekule = new Charge();
		kekule.setMolecule(MolImporter.importMol("C1=COC=C1", "smiles"));
		kekule.calcCharges();
		OrbitalElectronegativityPlugin furan = oen("c1ccoc1");
		// The ring oxygen is atom 3 in c1ccoc1 but atom 2 in C1=COC=C1, which is why the indices
		// differ.
		assertEquals(kekule.getSigmaOEN(2), value(furan, "sigma", 3), 1e-4);
		assertEquals(kekule.getPiOEN(2), value(furan, "pi", 3), 1e-4);
	}

	@Test
	void resonanceMovesLonePairChargesButNotAnAmmoniumCharge() throws Exception {
		OrbitalElectronegativityPlugin p = oen("CC(=O)[O-]");
		// Acetate atoms 2 and 3 are the two oxygens, and without resonance the charge stays on
		// atom 3.
		assertNotEquals(text(p, "pi", 2), text(p, "pi", 3));
		assertNotEquals(text(p, "sigma", 2), text(p, "sigma", 3));
		p = oen("CC(=O)[O-]", "resonance=true");
		assertEquals(text(p, "pi", 2), text(p, "pi", 3));
		assertEquals(text(p, "sigma", 2), text(p, "sigma", 3));
		// The ammonium nitrogen's charge cannot move, so atoms 0 to 2 must match with or without
		// resonance.
		OrbitalElectronegativityPlugin plain = oen("C=C[N+](C)(C)C"), averaged = oen("C=C[N+](C)(C)C", "resonance=true");
		for (int i = 0; i < 3; i++) {
			assertEquals(text(plain, "sigma", i), text(averaged, "sigma", i));
			assertEquals(text(plain, "pi", i), text(averaged, "pi", i));
		}
	}

	@Test
	void typesAreCheckedIgnoringCase() throws Exception {
		// A known type written in mixed case must pass without an exception.
		new OrbitalElectronegativityPlugin().setParameters(PluginTests.params("type=Sigma"));
		PluginException e = assertThrows(PluginException.class,
				() -> new OrbitalElectronegativityPlugin().setParameters(PluginTests.params("type=foo")));
		assertTrue(e.getMessage().contains("foo"));
	}
}
