/*
 * Tests the polarizability plugin's molecular, atomic and tensor results. The polarizability
 * helper prepares the plugin through the framework and, when geom3D is set, runs the Thole tensor
 * calculation that run() would run. The value helper parses one text result. The tests cover
 * reference values, the tensor's shape for symmetric and linear molecules, undefined and
 * inconsistent cases, type checks and refusal of R-groups.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.TholePolarizability;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PolarizabilityPluginTest {

	/** Sets up the plugin through the framework, then runs what run() runs after checkLicense(). */
	static PolarizabilityPlugin polarizability(String smiles, String... kv) throws Exception {
		PolarizabilityPlugin plugin = PluginTests.prepare(new PolarizabilityPlugin(), smiles, kv);
		// Without geom3D no further calculation runs here, so the results come from what the
		// plugin prepared before run() threw.
		if ((Boolean) PluginTests.get(plugin, "geom3D")) {
			((TholePolarizability) PluginTests.get(plugin, "tholeCalculator")).calcPolTensor();
		}
		return plugin;
	}

	static double value(PolarizabilityPlugin p, String type) throws Exception {
		return Double.parseDouble(p.getResultAsString(type, 0, p.getResult(type, 0)));
	}

	@Test
	void molecularAndAtomicPolarizability() throws Exception {
		PolarizabilityPlugin p = polarizability("C");
		// Methane's molecular value must be 2.6 within 10%.
		assertEquals(2.6, value(p, "molecular"), 0.26);
		Molecule m = p.getResultMolecule();
		assertEquals(p.getResultAsString("atomic", 0, p.getResult("atomic", 0)), m.getAtom(0).getExtraLabel());
		assertEquals(p.getResultAsString("molecular", 0, p.getResult("molecular", 0)), m.getProperty("molecular"));
		// Benzene allows 1.55, about 15% of 10.3.
		assertEquals(10.3, value(polarizability("c1ccccc1"), "molecular"), 1.55);
	}

	@Test
	void tholeModelIn3D() throws Exception {
		// In 3D, methane's tolerance widens to 0.39, which is 15% of 2.6.
		assertEquals(2.6, value(polarizability("C", "geom3D=true", "type=molecular"), "molecular"), 0.39);
		// The test relies on thole=true alone leading to the tensor, since its components are read
		// below.
		PolarizabilityPlugin methane = polarizability("C", "thole=true");
		// Methane is nearly isotropic, so its xx and zz components must agree within 5%.
		assertEquals(value(methane, "a(xx)"), value(methane, "a(zz)"), 0.05 * value(methane, "a(zz)"));
		PolarizabilityPlugin ethyne = polarizability("C#C", "thole=true");
		// Ethyne is linear, and its zz component must exceed each of the other two by more than
		// 5%.
		assertTrue(value(ethyne, "a(zz)") > 1.05 * value(ethyne, "a(yy)"));
		assertTrue(value(ethyne, "a(zz)") > 1.05 * value(ethyne, "a(xx)"));
	}

	@Test
	void atomicValuesIn3DAndUndefinedOrInconsistentTensors() throws Exception {
		PolarizabilityPlugin ethanol = polarizability("CCO", "geom3D=true");
		// Three atomic results means only ethanol's three heavy atoms are counted.
		assertEquals(3, ethanol.getResultCount("atomic"));
		// The raw Double is read without text rounding, and atom 2 is the oxygen.
		assertEquals(0.637, (Double) ethanol.getResult("atomic", 2), 1e-9);
		assertTrue(value(ethanol, "molecular") > 0);
		PolarizabilityPlugin silane = polarizability("C[Si](C)(C)C", "thole=true");
		// For this silicon compound the tensor is undefined, and both a component and the
		// molecular value come out as NaN.
		assertTrue(Double.isNaN(value(silane, "a(xx)")) && Double.isNaN(value(silane, "molecular")));
		// The central carbon has five neighbours, and the calculator's critical flag turns into
		// the plugin's error message.
		PolarizabilityPlugin inconsistent = polarizability("CC(C)(C)(C)C", "thole=true");
		assertTrue(((TholePolarizability) PluginTests.get(inconsistent, "tholeCalculator")).getCriticalErrorFlag());
		assertEquals("Inconsistent molecular structure.", inconsistent.getErrorMessage());
	}

	@Test
	void typesAndRGroups() throws Exception {
		PolarizabilityPlugin p = polarizability("C", "type=A(XX)", "geom3D=true");
		assertTrue(value(p, "a(xx)") > 0);
		// The same component requested without geom3D must give the same value.
		assertEquals(value(p, "a(xx)"), value(polarizability("C", "type=a(xx)"), "a(xx)"), 1e-9);
		PluginException e = assertThrows(PluginException.class,
				() -> new PolarizabilityPlugin().setParameters(PluginTests.params("type=foo")));
		assertTrue(e.getMessage().contains("foo"));
		e = assertThrows(PluginException.class, () -> new PolarizabilityPlugin().setMolecule(MSAPluginTest.rGroupMolecule()));
		// Unlike the surface area plugin's refusal, this message reads "Calculation result".
		assertEquals("Calculation result is not defined for molecules with R-groups.", e.getMessage());
	}
}
