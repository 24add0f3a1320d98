package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;

/**
 * Base of the plugins that calculate on the major microspecies of their input. No plugin asks it
 * for a pH, so it calculates on the input as given.
 */
public abstract class MajorMicrospeciesAccessorPlugin extends CalculatorPlugin {
}
