/*
 * Stand-in for the host plugin framework's exception (the framework can't be had).
 */
package beldetia.marvin.plugin;

public class PluginException extends Exception {
	public PluginException(String message) {
		super(message);
	}

	public PluginException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
