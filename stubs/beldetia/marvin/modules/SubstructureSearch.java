/*
 * Stand-in for the host toolkit's substructure search (the toolkit can't be had), over
 * OpenChemLib's SSSearcher with SMARTS queries. getResult maps each query atom to a target atom.
 */
package beldetia.marvin.modules;

import beldetia.struc.Molecule;
import com.actelion.research.chem.SSSearcher;
import com.actelion.research.chem.StereoMolecule;

import java.util.ArrayList;
import java.util.List;

public class SubstructureSearch {
	private StereoMolecule query, target;
	private List<int[]> matches = new ArrayList<>();
	private int current;
	private boolean ignoreCharge;

	public void setIgnoreQueryProperties(boolean b) {
		// The query features of a SMARTS query always take part in OpenChemLib's search.
	}

	public void setIgnoreCharge(boolean b) { ignoreCharge = b; }

	public void setIgnoreAtomType(boolean b) {
		// Atom types are always compared.
	}

	public void setIgnoreHybridization(boolean b) {
		// Hybridization follows from the compared bonds.
	}

	public void setIgnoreBondType(boolean b) {
		// Bond types are always compared.
	}

	public void setMolecules(Molecule q, Molecule t) {
		query = q.getQuery() != null ? q.getQuery() : q.toOCL(false);
		query.setFragment(true);
		target = t.toOCL(false);
	}

	public boolean findFirst() {
		SSSearcher searcher = new SSSearcher();
		searcher.setMol(query, target);
		int mode = SSSearcher.cDefaultMatchMode | (ignoreCharge ? 0 : SSSearcher.cMatchAtomCharge);
		searcher.findFragmentInMolecule(SSSearcher.cCountModeRigorous, mode);
		matches = searcher.getMatchList();
		current = 0;
		return !matches.isEmpty();
	}

	public boolean findNext() {
		return ++current < matches.size();
	}

	public int[] getResult() {
		return matches.get(current);
	}
}
