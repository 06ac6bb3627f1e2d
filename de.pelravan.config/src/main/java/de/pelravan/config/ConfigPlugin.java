package de.pelravan.config;

import org.apache.log4j.Logger;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ConfigPlugin extends AbstractUIPlugin {

	// The logger
	public static final Logger logger = Logger.getLogger(ConfigPlugin.class);

	// The plug-in ID
	public static final String PLUGIN_ID = "de.pelravan.config";

	// The shared instance
	private static ConfigPlugin plugin = null;

	/**
	 * The constructor
	 */
	public ConfigPlugin() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set only after super.start returns, so getDefault gives null
		// before start.
		plugin = this;

		logger.info("Plug-in Version: "
		+ context.getBundle().getHeaders().get("Bundle-Version"));
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault gives null during and after shutdown.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ConfigPlugin getDefault() {
		return plugin;
	}
}
