/*
 * Computes a molecule's topological polar surface area as a sum of per-atom values for nitrogen
 * and oxygen, plus sulfur and phosphorus when their exclusion flags are turned off.
 * getTPSA(Molecule) stores the molecule, resets the hydrogen-valence flag, sets the critical-error
 * flag and runs calcTPSA. calcTPSA caches the atom, neighbour and bond tables, then asks
 * atomContribution for each atom. atomContribution fills shared per-atom fields through
 * countBonds, which getAtomContribution then reads to pick a value. A second route matches SMARTS
 * fragment patterns, whose index j pairs with the same index in the matching contribution array.
 */
package beldetia.calculations;

import beldetia.formats.MolImporter;
import beldetia.marvin.modules.SubstructureSearch;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 *  Calculates the topological polar surface area (TPSA) of molecule.
 */
public class TPSA{
	/**
	 * Last sum computed by calcTPSA; getTPSA() returns it without recomputing.
	 */
	private double tpsaValue;
	private Molecule molecule;
	private MolAtom atoms[];
	/**
	 * ctab lists each atom's neighbour indices; bHtab[a][b] is the bond index between atoms a and
	 * b, and is negative when they are not bonded.
	 */
	protected int ctab[][], bHtab[][];
	/**
	 * Scratch state for the atom being scored. countBonds sets it, and getAtomContribution and
	 * hasNeighborPair read it, so it only holds for the atom counted last.
	 */
	private int atomCount,currentAtom, implicitHCount, singleBondCount, doubleBondCount, aromaticBondCount, 
		tripleBondCount, degree, bondSignature;
	

	private SubstructureSearch search;
	/**
	 * Set when a hydrogen has more than one neighbour; cleared by getTPSA(Molecule) and
	 * setMolecule.
	 */
	boolean hValenceError;
	/**
	 * True by default, so sulfur and phosphorus atoms add 0 unless excludeSulfur(false) or
	 * excludePhosphorus(false) is called.
	 */
	boolean sulfurExcluded=true;
	boolean phosphorusExcluded=true;
	public boolean criticalError;
	
	int[] matchedAtoms;
	MolImporter importer;
	
	
	/**
	 * Each SMARTS string pairs with nitrogenContributions at the same index; both arrays hold 26
	 * entries.
	 */
	static final String[] nitrogenPatterns={"[N+](-*)(-*)(-*)-*", "[NH+](-*)(-*)-*","[NH2+](-*)-*","[NH3+]-*",					
										"[N+](-*)(-*)=*","[NH+](-*)=*","[NH2+]=*","[n+](:*)(:*):*","[n+](-*)(:*):*","[nH+](:*):*",
										"[N]1(-*)-*-*-1","[NH]1-*-*-1","[N](-*)(-*)-*","[N](-*)(=*)=*","[NH](-*)-*","[NH2]-*","[n](:*)(:*):*",
										"[nH](:*):*","[n](-*)(:*):*","[n](=*)(:*):*","[N+](-*)#*",  
										"[N](-*)=*", "[N]#*", "[N](=*)#*", "[NH]=*", "[n](:*):*"};
	
	static final String[] oxygenPatterns={"[O]1-*-*-1", "[O](-*)-*", "[OH]-*", "[o](:*):*", "[O-]-*", "[O]=*"};
	
	
	static final String[] sulfurPatterns={"[S](-*)-*","[S]=*","[S](-*)(-*)=*", "[S](-*)(-*)(=*)=*", "[SH]-*", "[s](:*):*", "[s](=*)(:*):*"};
		
	static final String[] phosphorusPatterns={"[P](-*)(-*)-*","[P](-*)=*","[P](-*)(-*)(-*)=*","[P](-*)(-*)=*"};
	
	
	/**
	 * Order follows nitrogenPatterns, so index 3 ("[NH3+]-*") gives 27.64.
	 */
	static final double[] nitrogenContributions={
										0,4.44,16.61,27.64,
										3.01,13.97,25.59,
										4.10,
										3.88,14.14,
										3.01,21.94,3.24,11.68,
										12.03,26.02,
										4.41,15.79,4.93,8.39,
										4.36,
										12.36,23.79,13.6, 23.85, 12.89};
	
	static final double[] oxygenContributions={12.53,9.23,20.23,13.14,23.06,17.07};
	
	static final double[] sulfurContributions={25.3,32.09,19.21,8.38,38.8,28.24,21.7};
	
	static final double[] phosphorusContributions={13.59,34.14,9.81,23.47};
	
	/**
	 *  Constructor of <code>TPSA</code>. Calculates TPSA for the molecule
	 *  @param molecule the molecule object
	 */
	public TPSA(Molecule molecule){
		// The result is kept in tpsaValue and read back with getTPSA().
		getTPSA(molecule);
	}
	
	/**
	 * Leaves molecule null, so getTPSA(Molecule), or setMolecule followed by calcTPSA, must run
	 * before a value exists.
	 */
	public TPSA(){
	}
	
	public boolean getCriticalErrorFlag(){
		return criticalError; 
	}
		
	public void excludeSulfur(boolean b){
		sulfurExcluded=b;
	}
	
	public void excludePhosphorus(boolean b){
		phosphorusExcluded=b;
	}
		
		
	/**
	 * Only stores the molecule and refreshes the flags; tpsaValue keeps the previous result until
	 * calcTPSA runs.
	 */
	public void setMolecule(Molecule m){
		molecule=m;
		setCriticalErrorFlag();
		hValenceError=false; 
		
		
	}
	
	
	/**
	 * Sums fragment contributions by searching the whole molecule once per element found. Charge,
	 * atom type, hybridization and bond type all take part in matching.
	 */
	private double sumFragmentContributions(){
		int matchCount;
		double tpsa=0.0;
		Molecule mol;
		int atno,patternCount=0, nitrogenFlag=0,oxygenFlag=0,sulfurFlag=0,phosphorusFlag=0;
		
		int molAtomCount=molecule.getAtomCount();
		matchedAtoms=new int[molAtomCount];
		
		importer=new MolImporter();
			

		search=new SubstructureSearch();
		search.setIgnoreQueryProperties(false);
		search.setIgnoreCharge(false);
		search.setIgnoreAtomType(false);
		search.setIgnoreHybridization(false);
		search.setIgnoreBondType(false);
		
		

		// The flags make only the first atom of each element start that element's pattern set.
		// Each search already covers every atom, so later atoms of the same element are skipped.
		for(int i=0;i<molAtomCount;i++){
			atno=molecule.getAtom(i).getAtno();
			patternCount=0;
			matchCount=0;
			if((atno==16)&&(sulfurFlag==0)){
				patternCount=sulfurPatterns.length; 
				sulfurFlag=1;
				
			}
			else if((atno==15)&&(phosphorusFlag==0)){
				patternCount=phosphorusPatterns.length; 
				phosphorusFlag=1;
			    
			}
			else if((atno==7)&&(nitrogenFlag==0)){
			    patternCount=nitrogenPatterns.length;
			    nitrogenFlag=1;
			    
			}
			else if((atno==8)&&(oxygenFlag==0)){
			    patternCount=oxygenPatterns.length;
			    oxygenFlag=1;
			      
			}
			if(patternCount==0) continue;
			   
			    for(int k=0;k<molAtomCount;k++) matchedAtoms[k]=-1;
			    
			    for(int j=0;j<patternCount;j++){
					mol=loadPattern(atno,j);
					search.setMolecules(mol,molecule);
					matchCount=0;	    
					if(search.findFirst()){
						int[] result=search.getResult();
						for(int p=0;p<result.length;p++)
							System.err.println(result[p]+"  ");
						
						// Records the first entry of each hit. Later hits whose first entry is
						// already recorded are not counted again.
						matchedAtoms[matchCount]=result[0];
						matchCount++;
						
						while(search.findNext()){
							result=search.getResult();
							for(int p=0;p<result.length;p++)
								System.err.println(result[p]+"  ");
						
							if(!isMatched(result[0])){
								matchedAtoms[matchCount]=result[0];
								matchCount++;
							}
						}
						// For example, two distinct hits on "[OH]-*" (index 2) add 2 × 20.23 =
						// 40.46.
						tpsa+=matchCount*getContribution(atno,j);
						
					}
			    }
				
			}
			return tpsa;
	}
		
			
	/**
	 * Linear scan of matchedAtoms for an atom index already recorded.
	 */
	private boolean isMatched(int i){
		for(int k=0;k<atomCount;k++)
			if(matchedAtoms[k]==i) return true;
		return false;
	}
		
		
		
		
		
	/**
	 * Index i must be a pattern index for the same element; any other element gives 0.
	 */
	private double getContribution(int atno, int i){
		if(atno==16) return sulfurContributions[i];
		if(atno==15) return phosphorusContributions[i];
		if(atno==8) return oxygenContributions[i];
		if(atno==7) return nitrogenContributions[i];
		return 0;
	}		
		
		
	/**
	 * Returns null when the SMARTS fails to parse or the element has no pattern set.
	 */
	private Molecule loadPattern(int atno,int j){
		Molecule m=null;
		try{
			if(atno==16)
				m=importer.importMol(sulfurPatterns[j],"smarts"); 
			else if(atno==15)
				m=importer.importMol(phosphorusPatterns[j],"smarts");
			else if(atno==7)
				m=importer.importMol(nitrogenPatterns[j],"smarts");
			else if(atno==8)
				m=importer.importMol(oxygenPatterns[j],"smarts");
		}catch(IOException e){}
		    
		return m;
	}
		
	public Molecule getMolecule(){
		return molecule;
	}
	
	/**
	 *  Calculates the TPSA value of the molecule
	 *  @param molecule the molecule object
	 *  @return result the calculated TPSA value
	 */
	public double getTPSA(Molecule molecule) {
		// The order matters: the molecule must be stored before the error flag and calcTPSA read
		// it.
		this.molecule=molecule;
		hValenceError=false;
		setCriticalErrorFlag();
		calcTPSA();
		return tpsaValue;
	}
	
	protected void setCriticalErrorFlag(){
		criticalError=CriticalErrorCalculation.calculate(molecule);
	}
	
	/**
	 *  Initialize molecule properties
	 */
	private void initData(){
		// Rebuilt on every calculation, so the tables always follow the current molecule.
		atomCount=molecule.getAtomCount();
		atoms=molecule.getAtomArray();
		ctab=molecule.getCtab();
		bHtab=molecule.createBHtab();
	}
	/**
	 *  Calculate TPSA contributions of atoms
	 */
	public void calcTPSA() {
		initData();
		tpsaValue = 0;
		for (int i=0; i < atomCount; ++i)
			tpsaValue += atomContribution(i);
	}
	
	public double getTPSA(){
		return tpsaValue;
	}
	
	
	/**
	 *  Calculates the TPSA contribution of an atom from its element, degree and bond pattern.
	 *  @param atom index of the atom were the calculation is done
	 *  @return result TPSA contribution of the atom
	 */
	private double atomContribution(int atom) {
		int atno = atoms[atom].getAtno();
		// A hydrogen bonded to more than one atom raises hValenceError; it still contributes 0.
		if((atno==1)&&(ctab[atom].length>1)) hValenceError=true;
		currentAtom=atom;
		// Excluded elements return before bond counting, so their values are never looked up.
		if ((atno==16)&&(sulfurExcluded)) return 0;
		if ((atno==15)&&(phosphorusExcluded)) return 0;

		countBonds(atom);
		return getAtomContribution(atno);
	}
	
	private void countBonds(int atom){
		int actNeighbor;
		int neighbourCount = ctab[atom].length;
		singleBondCount=0; aromaticBondCount=0; doubleBondCount=0; tripleBondCount=0;
		implicitHCount=atoms[atom].getImplicitHcount();
		// Explicit hydrogen neighbours are already in neighbourCount, so degree counts both
		// explicit neighbours and implicit hydrogens.
		degree=neighbourCount+implicitHCount;
		
		for (int j = 0; j < neighbourCount; ++j) {
			actNeighbor=ctab[atom][j];
			countNeighborBond(actNeighbor);
		}
		// Each bond kind gets its own weight: H=1, single=36, double=216, triple=150,
		// aromatic=7776. Example: an NH2 with one single bond gives 2 + 36 = 38, matching the
		// 26.02 case.
		bondSignature=implicitHCount*1+singleBondCount*6*6+doubleBondCount*6*6*6+aromaticBondCount*6*6*6*6*6+tripleBondCount*5*30;
	}
	
	
	private double getAtomContribution(int atno){
		int[] bondList=new int[4];
		switch (atno){
			// Nitrogen
			case 7:
				// The cases have no breaks. An unmatched degree-4 nitrogen drops into the degree-3
				// checks, then the degree-1/2 checks, and then into the oxygen, sulfur and
				// phosphorus tables.
				switch (degree) {
					case 4:
						switch (bondSignature){
							// NH3+ with one heavy neighbour: 3 implicit H + 36 = 39, giving 27.64.
							case 3+1*6*6: return 27.64;
							case 2+2*6*6: return 16.61;
							case 1+3*6*6: return 4.44;
							case 4*6*6: return 0;
						}
					case 3:
						if (isCharged(currentAtom)) {
							switch (bondSignature){
								case 2+1*6*6*6: return 25.59;
								case 1+1*6*6+1*6*6*6: return 13.97;
								case 2*6*6+1*6*6*6: return 3.01;
								case 1+2*6*6+2*6*6*6*6*6: return 14.14;
								case 3*6*6+2*6*6*6*6*6: return 3.88;
								case 3*6*6+3*6*6*6*6*6: return 4.10;
							}
						}
						else if (hasNeighborPair(currentAtom, 7)) {
							switch (bondSignature){
								case 1+2*6*6: return 21.94;
								case 3*6*6: return 3.01;
							}
							
						}
						else {
							switch (bondSignature){
								case 2+1*6*6: return 26.02;
								case 1+2*6*6: return 12.03;
								case 3*6*6: return 3.24;
								case 1*6*6+2*6*6*6: return 11.68;
								case 1+2*6*6+2*6*6*6*6*6: return 15.79;
								case 3*6*6+2*6*6*6*6*6: return 4.93;
								case 2*6*6+1*6*6*6+2*6*6*6*6*6: return 8.39;
								case 3*6*6+3*6*6*6*6*6: return 4.41;
							}
						}
					case 1:
					case 2:
						if (isCharged(currentAtom)) {
							switch (bondSignature){
								case 2*6*6+1*5*30: return 4.36;
							}
						}
						switch (bondSignature){
							case 1*6*6+1*5*30: return 23.79;
							case 1+1*6*6*6: return 23.85;
							case 1*6*6+1*6*6*6: return 12.36;
							case 1*6*6*6+1*6*6+1*5*30: return 13.60;
							// Pyridine-type n: each of its two aromatic bonds also counts as
							// single, giving 2×36 + 2×7776 = 15624, which returns 12.89.
							case 2*6*6+2*6*6*6*6*6: return 12.89;
						}
				}
				// no break: an unmatched atom is checked against the following elements' signatures
			// Oxygen
			case 8:
				switch (degree) {
					case 2:
						// Two bonded neighbours mean the oxygen closes a three-membered ring,
						// which scores 12.53 whatever its signature.
						if (hasNeighborPair(currentAtom, 8)) {
							return 12.53;
						}
						switch (bondSignature){
							case 1+1*6*6: return 20.23;
							case 2*6*6: return 9.23;
							case 2*6*6+2*6*6*6*6*6: return 13.14;
						}
					case 1:
						if (isCharged(currentAtom)) {
							switch (bondSignature){
								case 1*6*6: return 23.06;
							}
						}
						switch (bondSignature){
							case 1*6*6*6: return 17.07;
						}
				}

			// Sulfur
			case 16:
				switch (bondSignature){
					case 1+1*6*6: return 38.80;
					case 2*6*6: return 25.30;
					case 1*6*6*6: return 32.09;
					case 2*6*6+1*6*6*6: return 19.21;
					case 2*6*6+2*6*6*6: return 8.38;
					case 2*6*6+2*6*6*6*6*6: return 28.24;
					case 2*6*6+1*6*6*6+2*6*6*6*6*6: return 21.70;
					// If no signature matches, the bonds are recounted from the atom's bond list.
					// There each bond counts once and implicit hydrogens count as single bonds.
					default:
						bondList=getBondTypeCounts(currentAtom);
						if(bondList[0]==2){
							if(bondList[1]==0) return 25.30;
							if(bondList[1]==1) return 19.21;
							if(bondList[1]==2) return 8.38;
						}
						else if(bondList[3]==2){
							if(bondList[1]==1) return 21.70;
							if(bondList[1]==0) return 28.24;
						}
				}

			// Phosphorus
			case 15:
				switch (bondSignature){
					case 3: return 13.59;
					case 2+1*6*6: return 13.59;
					case 1+2*6*6: return 13.59;
					case 3*6*6: return 13.59;
					case 1+1*6*6*6: return 34.14;
					case 3+1*6*6*6: return 9.81;
					case 1*6*6+1*6*6*6: return 34.14;
					case 2+1*6*6+1*6*6*6: return 23.47;
					case 1+2*6*6+1*6*6*6: return 23.47;
					case 3*6*6+1*6*6*6: return 9.81;
				}
				// Unmatched phosphorus, and any nitrogen, oxygen or sulfur that fell through, goes
				// on to the bond-list fallback below.
				break;

				default:
						return 0;

		}



		// Uses phosphorus values. For example, three single bonds plus one double bond give 9.81,
		// and one single plus one double gives 34.14.
		bondList=getBondTypeCounts(currentAtom);
		if(bondList[0]==3){
			if(bondList[1]==1) return 9.81;
			return 13.59;
		}
		if(bondList[0]==2){
			if(bondList[1]==1) return 23.47;
			return 0;
		}
		if((bondList[0]==1)&&(bondList[1]==1)) return 34.14;
		return 0;

		
	}
	
	
	private void countNeighborBond(int nID) {
		int bondType;
		switch (atoms[nID].getAtno()) {
			// An explicit hydrogen neighbour counts as a hydrogen rather than a bond.
			case 1: ++implicitHCount; break;
			default:
				bondType = molecule.getBond(bHtab[currentAtom][nID]).getType();
				// Aromatic and triple bonds also reach the else branch below and add to
				// singleBondCount. The signature cases expect this: one triple bond adds 36 + 150.
				if(bondType==4) ++aromaticBondCount;
				else if(bondType==3) ++tripleBondCount;
				if(bondType==2) ++doubleBondCount;
				else ++singleBondCount;
		}
	}
	
	/**
	 *  Counts the different bond type of a given atom
	 * 
	 *  @param atom the index of the atom
	 *  @return result[4]: which contains the number of single, double, triple and aromatic bounds
	 */
	private int[] getBondTypeCounts(int atom) {
		// Result slots: 0 single, 1 double, 2 triple, 3 aromatic. Implicit hydrogens are added to
		// slot 0 after the loop.
		MolAtom a = molecule.getAtom(atom);
		int n = a.getBondCount();
		int result[] = new int[4];
		int hcount=a.getImplicitHcount();
		for (int i = 0; i< n; ++i) {
			int bt = a.getBond(i).getType();
			if (bt == 1) ++result[0];
			else if (bt == 2) ++result[1];
			else if (bt == 3) ++result[2];
			else if (bt == 4) ++result[3];
		}
		result[0]+=hcount;
		return result;
	}
	
	/**
	 * True means two of the atom's neighbours are bonded to each other, so the atom sits in a
	 * three-membered ring.
	 */
	private boolean hasNeighborPair(int atom, int atno) {
		// Reads the first two or three ctab entries, so it relies on the atom having that many
		// explicit neighbors. With no hydrogens counted, degree 2 or 3 means exactly that. A
		// bHtab entry of 0 or more is a bond between the two neighbors.
		if (atno==8 & implicitHCount == 0) {
			int n1=ctab[atom][0];
			int n2=ctab[atom][1];
			if (bHtab[n1][n2] >= 0 ) {
				return true;
			}
		}
		else if(atno==7) {
			if (implicitHCount == 0) {
				int n1=ctab[atom][0];
				int n2=ctab[atom][1];
				int n3=ctab[atom][2];
				if (bHtab[n1][n2] >= 0) {
					return true;
				}
				else if (bHtab[n1][n3] >= 0) {
					return true;
				}
				else if (bHtab[n2][n3] >= 0) {
					return true;
				}
			}
			else if (implicitHCount == 1) {
				int n1=ctab[atom][0];
				int n2=ctab[atom][1];
				if (bHtab[n1][n2] >= 0) {
					return true;
				}
			}
			
		}
		return false;
	}
	
	/**
	 * Any nonzero formal charge counts, positive or negative.
	 */
	private boolean isCharged(int atom) {
		if (atoms[atom].getCharge() != 0){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Meaningful only after a calculation; it reports hydrogens bonded to more than one atom.
	 */
	public boolean getHValenceError(){
		return hValenceError;
	}
}
