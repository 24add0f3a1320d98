/*
 * Stand-in for the host toolkit's molecule reader (the toolkit can't be had): SMILES, SMARTS,
 * reaction SMILES and molfiles through OpenChemLib's parsers, and the molecules of a SMILES or SDF
 * file one by one.
 */
package beldetia.formats;

import beldetia.struc.Molecule;
import com.actelion.research.chem.MolfileParser;
import com.actelion.research.chem.SmilesParser;
import com.actelion.research.chem.StereoMolecule;
import com.actelion.research.chem.reaction.Reaction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

public class MolImporter {
	private final Deque<String> records = new ArrayDeque<>();
	private String recordFormat;

	public MolImporter() {
	}

	/** Opens a file of SMILES (one a line) or of molfile records (SDF). */
	public MolImporter(File file) throws IOException {
		String text = Files.readString(file.toPath());
		recordFormat = text.contains("M  END") ? "mol" : "smiles";
		for (String r : text.split(recordFormat.equals("mol") ? "\\$\\$\\$\\$\\r?\\n?" : "\\r?\\n")) {
			if (!r.isBlank()) records.add(recordFormat.equals("mol") ? r : r.trim().split("\\s+")[0]);
		}
	}

	/** The next molecule of the file, or null at its end. */
	public Molecule read() throws IOException {
		return records.isEmpty() ? null : importMol(records.poll(), recordFormat);
	}

	public static Molecule importMol(String text, String format) throws IOException {
		try {
			String f = format.toLowerCase();
			if (f.equals("mol") || f.equals("sdf")) {
				StereoMolecule m = new StereoMolecule();
				if (!new MolfileParser().parse(m, text)) throw new IOException("Cannot read the molfile.");
				return Molecule.fromOCL(m, m.is3D() ? 3 : 2);
			}
			if (f.equals("smarts")) {
				StereoMolecule q = new StereoMolecule();
				new SmilesParser(SmilesParser.SMARTS_MODE_IS_SMARTS).parse(q, text);
				Molecule mol = Molecule.fromOCL(q, 0);
				mol.setQuery(q);
				return mol;
			}
			if (!f.equals("smiles")) throw new IOException("Unknown format: " + format);
			if (SmilesParser.isReactionSmiles(text.getBytes())) {
				Reaction r = new SmilesParser().parseReaction(text);
				StereoMolecule all = new StereoMolecule();
				for (int i = 0; i < r.getMolecules(); i++) all.addMolecule(r.getMolecule(i));
				Molecule mol = Molecule.fromOCL(all, 0);
				mol.setReaction(true);
				return mol;
			}
			StereoMolecule m = new StereoMolecule();
			new SmilesParser(SmilesParser.MODE_MAKE_HYDROGEN_EXPLICIT).parse(m, text);
			return Molecule.fromOCL(m, 0);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read \"" + text + "\" as " + format + ": " + e.getMessage(), e);
		}
	}
}
