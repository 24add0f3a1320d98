package beldetia.calculations;

/** Placeholder until the [polarizability] issue. */
public class MolPolarizability {
	public static Double calculate(AtomPolarizability a) { throw new UnsupportedOperationException("[polarizability]"); }
}
