/*
 * Stand-in for the host's licence server (it can't be had): it refuses every product, always.
 */
package beldetia.license;

public class LicenseHandler {
	private static final LicenseHandler INSTANCE = new LicenseHandler();

	public static LicenseHandler getInstance() {
		return INSTANCE;
	}

	public boolean isLicensed(String product, Object environment) {
		return false;
	}
}
