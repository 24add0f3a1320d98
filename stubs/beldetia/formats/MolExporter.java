/*
 * Stand-in for the host toolkit's molecule writer (the toolkit can't be had): writes each molecule
 * to a stream through the toolkit's toFormat (sdf, mol, smiles).
 */
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class MolExporter {
	private final OutputStream out;
	private final String format;

	public MolExporter(OutputStream out, String format) {
		this.out = out;
		this.format = format;
	}

	public void write(Molecule mol) throws IOException {
		String text = mol.toFormat(format);
		out.write((text.endsWith("\n") ? text : text + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Ends the output after count molecules; the stream stays open. */
	public void close(int count) throws IOException {
		out.flush();
	}
}
