/*
 * Shared helpers for the plugin tests. params turns key=value strings into the Properties the
 * plugins take. get, set and call reach private fields and methods by reflection, so that tests
 * can read the calculators prepared inside a plugin and drive them directly.
 */
package beldetia.marvin.calculations;

import beldetia.formats.MolImporter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertThrows;

/** Sets plugins up through the framework and reaches behind their licence check. */
class PluginTests {

	static Properties params(String... kv) {
		Properties p = new Properties();
		// Each argument needs an equals sign, and only the text between the first and a second one
		// becomes the value.
		for (String s : kv) p.setProperty(s.split("=")[0], s.split("=")[1]);
		return p;
	}

	/** Parameters and molecule through the framework; run() stops at the licence check. */
	static <P extends CalculatorPlugin> P prepare(P plugin, String smiles, String... kv) throws Exception {
		plugin.setParameters(params(kv));
		plugin.setMolecule(MolImporter.importMol(smiles, "smiles"));
		// A run() that does not throw fails the calling test at this point.
		assertThrows(PluginException.class, plugin::run);
		return plugin;
	}

	static Object get(Object o, String field) throws Exception {
		// getDeclaredField searches only the runtime class itself, so a field declared in a
		// superclass is not found.
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String field, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	static Object call(Object o, String name, Class<?>[] types, Object... args) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		try {
			return m.invoke(o, args);
		} catch (InvocationTargetException e) {
			// Rethrowing the cause lets assertions see the invoked method's own exception instead
			// of the reflection wrapper.
			throw (Exception) e.getCause();
		}
	}
}
