package beldetia.calculations.hydrogenize;

import beldetia.struc.Molecule;

/** Placeholder until the [refractivity] issue. */
public class Hydrogenize {
	public static void convertExplicitHToImplicit(Molecule m, int flags) { throw new UnsupportedOperationException("[refractivity]"); }
}
