/*
 * Tests the molecular surface area plugin by setting it up through its parameters and molecule,
 * then driving its private calculator directly, because run() throws in these tests. The msa
 * helper reads the calculator and the chosen surface type from the plugin's fields and runs either
 * the solvent-accessible or the van der Waals calculation. The area helper parses the plugin's
 * text result for one type. The tests cover single-atom spheres, how the accessible area splits,
 * per-atom increments, hydrogens added to 3D records, and refusal of reactions and R-group
 * molecules.
 */
package beldetia.marvin.calculations;

import beldetia.calculations.MolSurfaceArea;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.formats.MolImporter;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MSAPluginTest {

	/** Sets up the plugin through the framework, then runs what run() runs after checkLicense(). */
	static MSAPlugin msa(String smiles, String... kv) throws Exception {
		MSAPlugin plugin = PluginTests.prepare(new MSAPlugin(), smiles, kv);
		MolSurfaceArea calculator = (MolSurfaceArea) PluginTests.get(plugin, "surfaceAreaCalculator");
		// The type field, set from the type parameter, picks the calculation; any value other than
		// SOLVENT means van der Waals.
		if ((Integer) PluginTests.get(plugin, "surfaceAreaType") == MSAPlugin.SOLVENT) {
			calculator.calcSASA();
		} else {
			calculator.calcVDWSA();
		}
		// A set critical error flag fails the test here rather than in a later value check.
		assertFalse(calculator.getCriticalErrorFlag());
		return plugin;
	}

	static double area(MSAPlugin p, String type) throws Exception {
		return Double.parseDouble(p.getResultAsString(type, 0, p.getResult(type, 0)));
	}

	@Test
	void argonSpheres() throws Exception {
		// The van der Waals area of lone argon is a sphere: 4π·1.88² ≈ 44.41, so the tolerance
		// 0.444 allows 1%.
		assertEquals(4 * Math.PI * 1.88 * 1.88, area(msa("[Ar]"), "vanderwaals"), 0.444);
		MSAPlugin p = msa("[Ar]", "type=solvent");
		// The accessible sphere's radius is 1.40 larger: 4π·3.28² ≈ 135.19, again with a 1%
		// tolerance.
		assertEquals(4 * Math.PI * 3.28 * 3.28, area(p, "solvent"), 1.35);
		assertEquals(p.getResultAsString("ASA", 0, p.getResult("ASA", 0)), p.getResultMolecule().getProperty("ASA"));
	}

	@Test
	void accessibleAreaSplitsByCharge() throws Exception {
		for (String smiles : new String[]{"CCO", "Oc1ccccc1"}) {
			MSAPlugin p = msa(smiles, "type=ASA,ASA+,ASA-,ASA_H,ASA_P");
			double asa = area(p, "ASA");
			assertTrue(asa > area(msa(smiles), "vanderwaals"));
			// The hydrophobic and polar parts must add up to the whole accessible area.
			assertEquals(asa, area(p, "ASA_H") + area(p, "ASA_P"), 0.01);
			// The charged parts may leave some area unassigned, so only an upper bound is checked.
			assertTrue(area(p, "ASA+") + area(p, "ASA-") <= asa + 0.01);
			assertTrue(area(p, "ASA_P") > 0);
			assertTrue(area(msa(smiles, "type=ASA", "solventradius=2.0"), "ASA") > asa);
		}
	}

	@Test
	void lastTypeDecidesTheModeAndIncrementsLabelEveryAtom() throws Exception {
		// The ASA property checked below shows that the later of the two types set the calculation
		// mode.
		MSAPlugin p = msa("CCO", "type=vanderwaals,ASA_P", "increments=true");
		Molecule m = p.getResultMolecule();
		assertNotNull(m.getProperty("ASA"));
		double sum = 0;
		for (int i = 0; i < m.getAtomCount(); i++) sum += Double.parseDouble(m.getAtom(i).getExtraLabel());
		assertEquals(area(p, "ASA"), sum, 0.01);
		// 9 atoms are 3 heavy atoms plus 6 hydrogens, so the hydrogens are labelled too and their
		// labels enter the sum.
		assertEquals(9, m.getAtomCount());
	}

	@Test
	void a3DRecordWithoutHydrogensGetsThemPlacedAfterItsAtoms() throws Exception {
		// The benzene conformer is made 3D and its hydrogens are stripped, then it is written as a
		// molfile and read back, so the record has 3D coordinates but only six carbons.
		Molecule conformer = MolImporter.importMol("c1ccccc1", "smiles");
		conformer.clean(3, null);
		Hydrogenize.convertExplicitHToImplicit(conformer, 0x1fff);
		MolSurfaceArea record = new MolSurfaceArea(), smiles = new MolSurfaceArea();
		record.setMolecule(MolImporter.importMol(conformer.toFormat("sdf"), "mol"));
		smiles.setMolecule(MolImporter.importMol("c1ccccc1", "smiles"));
		record.calcVDWSA();
		smiles.calcVDWSA();
		// 12 atoms after the calculation means that six hydrogens were added to the six carbons.
		assertEquals(12, record.getMolecule().getAtomCount());
		assertEquals(smiles.getVDWSA(), record.getVDWSA(), 0.03 * smiles.getVDWSA());
	}

	@Test
	void reactionsAndRGroupsAreRefused() throws Exception {
		MSAPlugin plugin = new MSAPlugin();
		// Both refusals come from setMolecule, before any parameters are set or run() is called.
		PluginException e = assertThrows(PluginException.class, () -> plugin.setMolecule(MolImporter.importMol("CC>>CO", "smiles")));
		assertEquals("Calculation is not defined for reactions.", e.getMessage());
		e = assertThrows(PluginException.class, () -> plugin.setMolecule(rGroupMolecule()));
		assertEquals("Calculation is not defined for molecules with R-groups.", e.getMessage());
	}

	/** R1-CH2-OH as a molfile. */
	static Molecule rGroupMolecule() throws Exception {
		// Three empty header lines precede the counts line, and the RGP line marks atom 1 as
		// R-group 1.
		return MolImporter.importMol("\n\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
				+ "    0.0000    0.0000    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "    1.5000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "    3.0000    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\nM  RGP  1   1   1\nM  END\n", "mol");
	}
}
