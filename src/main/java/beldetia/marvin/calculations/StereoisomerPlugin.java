/*
 * Enumerates the stereoisomers of one input structure. It tries two states on each candidate
 * stereocentre or double bond in every combination and keeps each combination whose unique SMILES
 * has not been seen before. setParameters or the setters choose the mode, the cap and the
 * protection flags, and setInputMolecule stores the structure. run then builds the array that the
 * getters, getResult and ResultIterator read. In combined mode the double-bond isomers are made
 * first, and each one is fed through the tetrahedral enumeration. A progress monitor, if one was
 * set, is swapped for a dialog monitor and also serves as the cancel signal checked on every pass;
 * a 3D clean can optionally filter or replace the results.
 */
package beldetia.marvin.calculations;

import beldetia.common.util.MProgressMonitor;
import beldetia.core.calculations.GraphInvariants;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.plugin.PluginMDocSource;
import beldetia.marvin.swing.MDialogProgressMonitor;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.BitPattern;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class StereoisomerPlugin extends CalculatorPlugin {

    /**
     * Returned by getWarningMessage only when the last run produced no stereoisomers.
     */
    private String warningMessage = "";
    /**
     * Accepted tokens of the comma-separated type parameter; checkType is called against this list
     * for each token.
     */
    private static String[] validTypes = {"structure", "structures", "count"};
    /**
     * Result types in the order given; the default single "structure" makes each isomer a separate
     * result.
     */
    private Object[] resultTypes = {"structure"};
    /**
     * Values for stereoisomerismType; run dispatches on them, and any other value makes run
     * generate nothing.
     */
    public static final int TETRAHEDRAL = 1;
    public static final int DOUBLE_BOND = 2;
    public static final int BOTH = 3;

    @Override
    public String getProductName() {
        return "Isomers Plugin Group";
    }
    private Molecule inputMolecule = null;
    /**
     * Null until run completes, so every getter that reads it needs run to have been called first.
     */
    private Molecule[] stereoisomers = null;
    /**
     * Cap on distinct isomers for each enumeration call; -1 means no cap.
     */
    private int maxStereoisomers = -1;
    /**
     * When set, run drops isomers whose 3D clean fails but still returns the 2D originals.
     */
    private boolean check3DStereo = false;
    /**
     * When set, run also 3D-cleans and returns the 3D clones, and the display switches to 3D.
     */
    private boolean in3D = false;
    private int stereoisomerismType = BOTH;

    private boolean protectTetrahedralStereo = false;
    private boolean protectDoubleBondStereo = false;
    /**
     * Also acts as the cancel flag; startProgress and check3DStructures replace it with a new
     * dialog monitor only when one was already set, so a null monitor means no progress display
     * and no cancellation.
     */
    private MProgressMonitor progressMonitor = null;
    /**
     * Advanced once per enumeration pass by shouldContinue, across all calls within one run, and
     * reset by resetProgress and finishProgress.
     */
    private int progressCounter = 0;
    private int progressTotal;

    @Override
    public boolean handlesMultiFragmentMolecules() {
        return false;
    }

    @Override
    public void setProgressMonitor(MProgressMonitor monitor) {
        progressMonitor = monitor;
    }

    /**
     * Possible parameters:
     *   type = [structure|structures|count]
     *   stereoisomerism = [both | tetrahedral | doublebond]
     *   generateall = [true|false]   (This parameter, if it's true, override maxstereoisomers parameter.)
     *   maxstereoisomers = [number] (default = 1000)
     *   protecttetrahedralstereo = [true|false] (default = false)
     *   protectdoublebondstereo = [true|false] (default = false)
     *   verify3d = [true|false] (default = false)
     * @param properties
     * @throws beldetia.marvin.plugin.PluginException
     */
    @Override
    public void setParameters(Properties properties)
            throws PluginException {
        // A list such as "structure,count" becomes one result type per token, and each token is
        // checked against validTypes before it is stored.
        String resultType = properties.getProperty("type");
        if (resultType != null) {
            StringTokenizer st = new StringTokenizer(resultType, ",");
            resultTypes = new Object[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                checkType(token, validTypes);
                resultTypes[i++] = token;
            }
        }

        // A value that matches none of the branches below leaves the previous type in place.
        String stereoisomerism = properties.getProperty("stereoisomerism", "both");

        if (stereoisomerism.equalsIgnoreCase("tetrahedral")) {
            setStereoisomerismType(TETRAHEDRAL);
        } else
        if (stereoisomerism.equalsIgnoreCase("doublebond")) {
            setStereoisomerismType(DOUBLE_BOND);
        } else
        if (stereoisomerism.equalsIgnoreCase("both")) {
            setStereoisomerismType(BOTH);
        }

        setProtectTetrahedralStereo("true".equalsIgnoreCase(properties.getProperty("protecttetrahedralstereo", "false")));
        setProtectDoubleBondStereo("true".equalsIgnoreCase(properties.getProperty("protectdoublebondstereo", "false")));
        // generateall=true takes precedence over maxstereoisomers; a non-numeric maxstereoisomers
        // makes Integer.valueOf throw NumberFormatException.
        this.maxStereoisomers = ("true".equalsIgnoreCase(properties.getProperty("generateall")))?-1:Integer.valueOf(properties.getProperty("maxstereoisomers", "1000"));
        // Both spellings of the key are accepted; any value other than a case-insensitive "true"
        // gives false.
        this.check3DStereo = "true".equalsIgnoreCase(properties.getProperty("verify3d")) || "true".equalsIgnoreCase(properties.getProperty("verify3D"));
        this.in3D =  "true".equalsIgnoreCase(properties.getProperty("in3d")) || "true".equalsIgnoreCase(properties.getProperty("in3D"));
    }

    public boolean isIn3D() {
        return in3D;
    }

    /**
     * Set if original tetrahedral stereo information have to be preserved.
     * @param b
     */
    public void setProtectTetrahedralStereo(boolean b) {
        protectTetrahedralStereo = b;
    }

    /**
     * Set if original double bond stereo information have to be preserved.
     * @param b
     */
    public void setProtectDoubleBondStereo(boolean b) {
        protectDoubleBondStereo = b;
    }

    @Override
    public void checkMolecule(Molecule mol) throws PluginException {
        super.checkMolecule(mol);
        if (mol.isReaction()) {
            throw new PluginException("Calculation result is not defined for reactions.");
        }
        if (this.isRgrouped(mol)) {
            throw new PluginException("Calculation result is not defined for molecules with R-groups.");
        }
    }

    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.inputMolecule = mol;
    }

    /**
     * Returns one molecule per distinct tetrahedral arrangement, deduplicated by unique SMILES.
     * Candidates are atoms that already carry a parity, or atoms with four bonds plus implicit
     * hydrogens of which at most one is implicit. With protectTetrahedralStereo, only parity-3
     * atoms are varied and the other set parities are kept. Each flag pattern writes parity 1 or 2
     * into the positions that changed.
     */
    private Molecule[] generateTetrahedralIsomers(Molecule inputStructure) throws PluginException {
        ArrayList<Molecule> isomers = new ArrayList<Molecule>();

        int atomCount = inputStructure.getAtomCount();
        int[] validStereos = new int[atomCount];
        int[] newParities = new int[atomCount];
        for (int i = 0; i < newParities.length; i++) {
            newParities[i] = 0;
        }

        int candidateCount = 0;



        Molecule structure = inputStructure.cloneMolecule();



        Molecule iso = structure.cloneMolecule();

        int[] defStereoCenters = new int[atomCount];
        int defStereoCenterCount = 0;

        int[] atomsToDeprotect = new int[atomCount];

        int atomsToDeprotectCnt = 0;

        // Parity-3 atoms form the protected-mode list; in that mode every other non-zero parity is
        // copied into newParities so that setParity reapplies it to each isomer.
        for (int i = 0; i < atomCount; i++) {
            int parity = iso.getParity(i);
            if (parity == 3) {
                defStereoCenters[defStereoCenterCount++] = i;
            } else //If tetrahedral stereo is protected, set the parity as required, otherwise clear it.
            if (protectTetrahedralStereo && parity != 0) {
                newParities[i] = parity;
            }

        }


        MolAtom matom;
        for (int i = 0; i < atomCount; i++) {
            matom = inputStructure.getAtom(i);
            // A CH with three heavy neighbours (3 bonds + 1 H = 4) qualifies, while a CH2 does
            // not; the temporary parity 1 is set on iso only, marking the atom for the next loop,
            // and structure keeps its own parities.
            if (matom.getImplicitHcount() <= 1 && matom.getBondCount() + matom.getImplicitHcount() == 4) {
                iso.setParity(i, 1);
            }
        }


        for (int i = 0; i < atomCount; i++) {
            int parity = iso.getParity(i);
            if (parity != 0) {
                validStereos[candidateCount++] = i;
            }
        }
        // Protected mode discards the shape-based list and varies only the parity-3 atoms.
        int[] stereoCenters = (protectTetrahedralStereo)?defStereoCenters:validStereos;
        candidateCount = (protectTetrahedralStereo)?defStereoCenterCount:candidateCount;

        iso.clean(2, null);
        // n candidates give 2^n patterns, for example 3 centres give 8; a double above
        // Integer.MAX_VALUE casts to Integer.MAX_VALUE.
        int maxIsomers = (int) Math.pow(2.0, candidateCount);
        BitPattern flags1 = new BitPattern(candidateCount);
        BitPattern flags2 = new BitPattern(candidateCount);

        // Every position is marked as changed for the first pass, so each candidate receives a
        // parity before any pattern is keyed.
        for (int i = 0; i < candidateCount; i++) {
            flags2.set(i);
        }
        String isomerSmiles;
        HashSet<String> isomerSet = new HashSet<String>();

        try {
            // Stops after 2^n patterns, once the cap of distinct isomers is reached, or when
            // shouldContinue reports cancellation; each check also advances the progress counter.
            for (int i = 0; i < maxIsomers && !(maxStereoisomers != -1 && isomerSet.size() >= maxStereoisomers) && shouldContinue(); i++) {

                // Each isomer starts from the previous one's structure, and newParities still
                // holds the values of positions not rewritten this pass, so only the flipped
                // centres change.
                iso = structure.cloneMolecule();
                for (int j = 0; j < candidateCount; j++) {
                    if (!flags2.get(j)) {
                        continue;
                    }
                    if (flags1.get(j)) {
                        newParities[stereoCenters[j]] = 1;
                    } else {
                        newParities[stereoCenters[j]] = 2;
                    }
                }

                iso.setParity(newParities, true);
                // Carries the parities just applied into the next pass.
                structure = iso.cloneMolecule();
                int indexBefore = isomerSet.size();
                try {
                    // Atom-map numbers are cleared so they do not enter the SMILES key; this also
                    // strips them from the isomers that are returned.
                    clearAtomMaps(iso);
                    isomerSmiles = iso.toFormat("smiles:u");
                    isomerSet.add(isomerSmiles);
                } catch (IllegalArgumentException ex) {
                    // When unique SMILES cannot be written, a unique CXSMARTS string serves as the
                    // key instead.
                    isomerSet.add(iso.toFormat("cxsmarts:u"));
                }

                // Growth of the set means the key was new; a repeated key adds nothing and that
                // isomer is dropped.
                if (isomerSet.size() > indexBefore) {
                    iso.clearCachedInfo(0);
                    isomers.add(iso);
                }
                // flags2 becomes the XOR of the current and the next pattern, which are the
                // positions to rewrite on the next pass; a step from 011 to 100 gives 111, so all
                // three positions are rewritten.
                flags2 = (BitPattern) flags1.clone();
                flags1.next();
                flags2.xor(flags1);
            }
            Molecule[] result = new Molecule[isomers.size()];
            isomers.toArray(result);
            return result;
        } catch (OutOfMemoryError e) {
            iso = null;
            isomerSmiles = null;

            finishProgress();
            throw new PluginException("Out of memory. Allocate more memory to JVM or lower the maximum number of stereoisomers to be generated.\n");
        }
    }

    /**
     * Enumerates 2^n cis/trans flag combinations with the same changed-bits scheme as the
     * tetrahedral case. The arrays are indexed by bond.
     */
    private Molecule[] generateDoubleBondIsomers(Molecule inputStructure) throws PluginException {
        ArrayList<Molecule> isomers = new ArrayList<Molecule>();

        int bondCount = inputStructure.getBondCount();
        int[] validStereos = new int[bondCount];
        int candidateCount = 0;
        int[] definedCTBonds = new int[bondCount];
        int definedCTBondCount = 0;
        // Applied to the caller's molecule rather than to a clone.
        CleanUtil.setCTCrossedBond(inputStructure);
        Molecule iso = inputStructure.cloneMolecule();
        iso.setDim(0);
        int[] smallestRing = GraphInvariants.generateSmallestRingToIdx(iso);

        for (int i = 0; i < bondCount; i++) {
            MolBond bond = iso.getBond(i);
            if (bond.getType() == 2) {
                int a1 = iso.indexOf(bond.getAtom1());
                int a2 = iso.indexOf(bond.getAtom2());
                boolean status = false;

                // A cyclohexene double bond (both ends in a 6-ring) fails the ring test and is
                // never varied, while a cyclooctene bond (both 8) or an exocyclic bond (one end 0)
                // passes.
                if ((status = iso.canBeCT(a1, a2)) &&
                       (smallestRing[a1] == 0 || smallestRing[a2] == 0 || (smallestRing[a1] >= 8 && smallestRing[a2] >= 8))) {
                    validStereos[candidateCount++] = i;
                }
                if (status) { // this double bond can have cis trans arrangement

                    MolAtom a1Ext = bond.getCTAtom1();
                    MolAtom a4Ext = bond.getCTAtom4();

                    // if there are twoExtProj information but the stereo is undefined
                    if (a1Ext != null
                            && a4Ext != null) {
                        int parity = iso.getStereo2(bond, a1Ext, a4Ext, true);
                        if (parity != MolBond.TRANS && parity != MolBond.CIS) {
                            // In protected mode only bonds whose current value is neither TRANS nor
                            // CIS are enumerated; bonds already at TRANS or CIS keep their setting.
                            definedCTBonds[definedCTBondCount++] = i;
                        }
                    }
                }
            }
        }
        int[] stereoBond = protectDoubleBondStereo?definedCTBonds:validStereos;
        candidateCount = protectDoubleBondStereo?definedCTBondCount:candidateCount;
        int maxIsomers = (int) Math.pow(2.0, candidateCount);
        BitPattern flags1 = new BitPattern(candidateCount);
        BitPattern flags2 = new BitPattern(candidateCount);

        for (int i = 0; i < candidateCount; i++) {
            flags2.set(i);
        }
        String isomerSmiles;
        HashSet<String> isomerSet = new HashSet<String>();
        try {
            for (int i = 0; i < maxIsomers && !(maxStereoisomers != -1 && isomerSet.size() >= maxStereoisomers) && shouldContinue(); i++) {
                // Unlike the tetrahedral case, iso is changed in place and carried across passes,
                // so bonds outside flags2 keep the flag set on an earlier pass; a set bit writes
                // TRANS and a clear bit writes CIS.
                for (int j = 0; j < candidateCount; j++) {
                    MolAtom a1Ext = iso.getBond(stereoBond[j]).getCTAtom1();
                    MolAtom a4Ext = iso.getBond(stereoBond[j]).getCTAtom4();
                    if (!flags2.get(j)) {
                        continue;
                    }
                    if (flags1.get(j)) {
                        iso.getBond(stereoBond[j]).setStereo2Flags(a1Ext, a4Ext, MolBond.TRANS);
                    } else {
                        iso.getBond(stereoBond[j]).setStereo2Flags(a1Ext, a4Ext, MolBond.CIS);
                    }
                }

                // The snapshot is taken before the key is made and before the 2D clean, so the
                // next pass starts from the flagged but uncleaned state even after iso is stored.
                Molecule nextStepStructure = iso.cloneMolecule();
                int indexBefore = isomerSet.size();
                try {
                    clearAtomMaps(iso);
                    isomerSmiles = iso.toFormat("smiles:u");
                    isomerSet.add(isomerSmiles);
                } catch (IllegalArgumentException ex) {
                    isomerSet.add(iso.toFormat("cxsmarts:u"));
                }
                // Only a new isomer is cleaned and kept, and iso is then replaced so later passes
                // do not alter the stored molecule; after a duplicate, iso stays in use as it is.
                if (isomerSet.size() > indexBefore) {
                    iso.clean(2, null);
                    iso.clearCachedInfo(0);
                    isomers.add(iso);
                    iso = nextStepStructure.cloneMolecule();
                }
                flags2 = (BitPattern) flags1.clone();
                flags1.next();
                flags2.xor(flags1);
            }
            Molecule[] result = new Molecule[isomers.size()];
            isomers.toArray(result);
            return result;
        } catch (OutOfMemoryError e) {
            iso = null;
            isomerSmiles = null;

            finishProgress();
            throw new PluginException("Out of memory. Allocate more memory to JVM or lower the maximum number of stereoisomers to be generated.\n");
        }
    }

    /**
     * Each distinct double-bond isomer goes through the tetrahedral enumeration, and all results
     * are concatenated. The cap applies to each call separately, so with a cap of 1000 and 3
     * double-bond isomers up to 3000 molecules can come back, with no deduplication across calls.
     */
    private Molecule[] generateAllIsomers(Molecule inputStructure) throws PluginException {
        Molecule[] dbisomers = generateDoubleBondIsomers(inputStructure);
        Molecule[] result = null;

        ArrayList<Molecule> isomers = new ArrayList<Molecule>();
        for (int i=0;i<dbisomers.length;i++) {
            Molecule[] isos = generateTetrahedralIsomers(dbisomers[i]);
            for (int j=0;j<isos.length;j++) {
                isomers.add(isos[j]);
            }
        }

        result = new Molecule[isomers.size()];
        isomers.toArray(result);
        return result;
    }

    /**
     * Runs a 3D clean on a clone of each structure and keeps those whose Energy property is not
     * CLEAN3D_FAILED. keep=true returns the 3D clone; otherwise the original is returned. A
     * cancelled monitor ends the loop before the next structure is cleaned.
     */
    private Molecule[] check3DStructures(Molecule[] structs, boolean keep) throws PluginException {
        int molCnt = structs.length;
        ArrayList<Molecule> good3dStructs = new ArrayList<Molecule>();
        Molecule m = null;
        // With more than one structure and a monitor present, the field is replaced by a dialog
        // monitor sized to the structure count, and it stays replaced after this method returns.
        if (molCnt > 1 && progressMonitor != null) {
                progressMonitor = new MDialogProgressMonitor(null, "Checking 3D structures...", 2);
                progressMonitor.initProgressMonitor(String.valueOf(molCnt) + " molecules to check", 0, molCnt);
        }
        try {
            boolean warning = false; // set when the check is cancelled
            for (int i = 0; i < molCnt && !warning; i++) {
                m = structs[i].cloneMolecule();
                if (progressMonitor != null) {
                    progressMonitor.setProgressValue(i);
                    if (progressMonitor.isCanceled()) {
                        warning = true;
                        continue;
                    }
                }
                m.clean(3, "S{fine}E", (progressMonitor != null) ? progressMonitor.getChild() : null);
                // The Energy property is cast to String, so the 3D clean has to set it on every
                // structure it processes.
                if (!((String) (m.getProperty("Energy"))).equals("CLEAN3D_FAILED")) {
                    if (keep) {
                        good3dStructs.add(m);
                    } else {
                        good3dStructs.add(structs[i]);
                    }
                }
            }
        } finally {
            // Runs even after cancellation or an exception, so the bar always ends at the full
            // count.
            if (progressMonitor != null) {
                progressMonitor.setProgressValue(molCnt);
            }
        }

        Molecule[] result = new Molecule[good3dStructs.size()];
        good3dStructs.toArray(result);
        return result;
    }

    /**
     * Replaces an existing monitor with a stereoisomer dialog; with no monitor set, nothing is
     * shown and progressTotal keeps its old value.
     */
    private void startProgress(int maxCount) {
        if (progressMonitor != null) {
            progressMonitor = new MDialogProgressMonitor(null, "Stereoisomers");
            progressTotal = maxCount;
            progressMonitor.initProgressMonitor("Generating stereoisomers...", 0, maxCount);
        }
    }

    /**
     * Without a monitor this always returns true, so enumeration ends only at 2^n patterns or at
     * the cap.
     */
    private boolean shouldContinue() {
        if (progressMonitor != null) {
            if (progressMonitor.isCanceled()) {
                return false;
            } else {
                progressMonitor.setProgressValue(progressCounter++);
            }
        }
        return true;
    }

    /**
     * Always returns true, and the shown callers ignore the value.
     */
    private boolean finishProgress() {
        if (progressMonitor != null) {
            progressMonitor.setProgressValue(progressTotal);
        }
        progressCounter = 0;
        return true;
    }

    private void resetProgress() {
        progressCounter = 0;
    }

    private static void clearAtomMaps(Molecule mol) {
        MolAtom[] atoms = mol.getAtomArray();
        for (MolAtom atom : atoms) {
            atom.setAtomMap(0);
        }
    }

    /**
     * Reads the stored input molecule, so setInputMolecule must have been called; any non-zero
     * parity counts as a centre.
     */
    public boolean isChiralCenter(int a) {
        if (inputMolecule.getParity(a) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Used only for the tetrahedral progress total. It counts atoms that already have a parity,
     * not the shape-based candidates the generator adds, so the estimate can differ from the
     * actual number of passes.
     */
    public int chiralCenterCount() {
        int chiralCount = 0;
        for (int i = 0; i < inputMolecule.getAtomCount(); i++) {
            if (inputMolecule.getParity(i) != 0) {
                chiralCount++;
            }
        }
        return chiralCount;
    }

    /**
     * Progress estimate for the double-bond modes; it applies canBeCT and the same ring-size rule
     * as the generator, but not the protected-mode rule.
     */
    private int countStereoBonds() {
        int c = 0;
        int[] smallestRing = GraphInvariants.generateSmallestRingToIdx(inputMolecule);
        for (int i = 0; i < inputMolecule.getBondCount(); i++) {
            MolBond bond = inputMolecule.getBond(i);
            int a1 = inputMolecule.indexOf(bond.getAtom1());
            int a2 = inputMolecule.indexOf(bond.getAtom2());

            if (inputMolecule.canBeCT(a1, a2) &&
                   (smallestRing[a1] == 0 || smallestRing[a2] == 0 || (smallestRing[a1] >= 8 && smallestRing[a2] >= 8))) {
                c++;
            }
        }
        return c;
    }

    public void setMaxNumberOfStereoisomers(int nisomer) {
        maxStereoisomers = nisomer;
    }

    public void setStereoisomerismType(int t) {
        stereoisomerismType = t;
    }

    public void setCheck3DStereo(boolean check) {
        check3DStereo = check;
    }

    public void setIn3D(boolean b) {
        in3D = b;
    }


    /**
     * Both the iterator and the count read the stereoisomers array, so run must come first.
     */
    public PluginMDocSource getResultSource() throws PluginException {
        return new PluginMDocSource(new ResultIterator(), countStereoisomers());
    }

    int countStereoisomers() {
        return getStereoisomerCount();
    }

    /**
     * Throws NullPointerException when run has not yet filled stereoisomers.
     */
    public int getStereoisomerCount() {
        return stereoisomers.length;
    }

    Molecule stereoisomerAt(int index) {
        return getStereoisomer(index);
    }

    public Molecule getStereoisomer(int index) {
        return stereoisomers[index];
    }

    Molecule[] listStereoisomers() {
        return getStereoisomers();
    }

    public Molecule[] getStereoisomers() {
        return stereoisomers;
    }

    @Override
    public boolean run()
            throws PluginException {
        checkLicense();
        resetProgress();
        // The progress maximum is 2^n, capped at maxStereoisomers unless the cap is -1; for
        // example, 12 centres give 4096, shown as 1000 under the default cap.
        if (stereoisomerismType == DOUBLE_BOND) {
            int maxIsomers = (int) Math.pow(2.0, countStereoBonds());
            startProgress((maxStereoisomers != -1) && (maxIsomers >= maxStereoisomers) ? maxStereoisomers : maxIsomers);
            stereoisomers = generateDoubleBondIsomers(inputMolecule);
            finishProgress();
        } else if (stereoisomerismType == TETRAHEDRAL) {
            int maxIsomers = (int) Math.pow(2.0, chiralCenterCount());
            startProgress((maxStereoisomers != -1) && (maxIsomers >= maxStereoisomers) ? maxStereoisomers : maxIsomers);
            stereoisomers = generateTetrahedralIsomers(inputMolecule);
            finishProgress();
        } else if (stereoisomerismType == BOTH) {
            // Both mode multiplies the two estimates; for example, 2 bonds and 3 centres give 4 *
            // 8 = 32.
            int maxIsomers = (int) (Math.pow(2.0, countStereoBonds()) * Math.pow(2.0, chiralCenterCount()));
            startProgress((maxStereoisomers != -1) && (maxIsomers >= maxStereoisomers) ? maxStereoisomers : maxIsomers);
            stereoisomers = generateAllIsomers(inputMolecule);
            finishProgress();
        }


        // With in3D the 3D clones are kept; with only check3DStereo, the 2D isomers whose 3D clean
        // failed are removed.
        if (check3DStereo || in3D) {
            stereoisomers = check3DStructures(stereoisomers, in3D);
        }

        // Reports success even when no mode matched and stereoisomers was left unchanged.
        return true;
    }

    @Override
    public Object[] getResultTypes() {
        return resultTypes;
    }

    @Override
    public String getTypeString(Object type) {
        String typeName = type.toString().toLowerCase();
        if (typeName.equals("structure")) {
            return "Stereoisomer";
        } else if (typeName.equals("structures")) {
            return "Stereoisomers";
        } else if (typeName.equals("count")) {
                return "Stereoisomer count";
            }
        return type.toString();
    }

    @Override
    public int getResultDomain(Object type) {
        return 4;
    }

    @Override
    public int getResultCount(Object type) {
        // "structure" yields one result per isomer, while "structures" and "count" each yield a
        // single result.
        return type.toString().equalsIgnoreCase("structure") ? getStereoisomerCount() : 1;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        // Type names are matched case-insensitively, and any other type raises PluginException.
        String typeName = type.toString();
        if (typeName.equalsIgnoreCase("structure")) {
            return stereoisomerAt(index);
        } else if (typeName.equalsIgnoreCase("structures")) {
                return listStereoisomers();
            } else if (typeName.equalsIgnoreCase("count")) {
                    return new Integer(countStereoisomers());
                }
        throw new PluginException("Unknown type: " + type);
    }

    @Override
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (result instanceof Molecule) {
            // Each molecule is written as SDF with the -a option, and an array result is
            // concatenated into one string.
            return ((Molecule) result).toFormat("sdf:-a");
        } else if (result instanceof Molecule[]) {
                Molecule[] mols = (Molecule[]) result;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < mols.length; i++) {
                    sb.append(mols[i].toFormat("sdf:-a"));
                }
                return new String(sb);
            } else if (result instanceof Integer) {
                    return result.toString();
                }
            else {
                    throw new PluginException("Result should be a molecule or integer object\ninstead of: " + result);
                }
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getWarningMessage() {
        return (getStereoisomerCount() == 0) ? warningMessage : "";
    }

    @Override
    @SuppressWarnings("deprecation")
    public void standardize(Molecule structure) {
        // Works on the passed structure in place.
        structure.ungroupSgroups();
        // clear the stereo group of every atom
        for (int j = 0; j < structure.getAtomCount(); j++) {
            structure.getAtom(j).setStereoGroupType(0);
        }

    }

    /**
     * Walks the stereoisomers array from index 0 and wraps each isomer with getDocument; calling
     * next past the end returns null instead of throwing.
     */
    private class ResultIterator implements Iterator {

        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < countStereoisomers();
        }

        @Override
        public Object next() {
            return hasNext() ? getDocument(stereoisomerAt(index++)) : null;
        }

        @Override
        public void remove()
                throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Element removal is not supported.");
        }
    }
}
