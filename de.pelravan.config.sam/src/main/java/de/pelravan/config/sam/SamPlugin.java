/*
 * Acts as the plug-in's activator. On start it records itself as the shared instance returned by
 * getDefault and builds a registry of four pale colors on the workbench display; on stop it clears
 * that instance. Other code, such as the dialog's warning label, looks these colors up by the
 * symbolic names in the COLOR_ fields.
 */
package de.pelravan.config.sam;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SamPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "de.pelravan.config.sam";
	private static SamPlugin plugin;
	
	public static String COLOR_RED = "DEFAULT_RED";
	public static String COLOR_GREEN = "DEFAULT_GREEN";
	public static String COLOR_YELLOW = "DEFAULT_YELLOW";
	public static String COLOR_BLUE = "DEFAULT_BLUE";
	
	private ColorRegistry colors; 
	
	/**
	 * Only usable after start has created the registry.
	 */
	public Color getColor(String symbolicName) {
		return colors.get(symbolicName);
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The registry is bound to the workbench display, so start needs a running workbench.
		colors = new ColorRegistry(getWorkbench().getDisplay());
		colors.put(COLOR_RED,new RGB(255,148,148));
		colors.put(COLOR_GREEN,new RGB(148,255,148));
		colors.put(COLOR_YELLOW, new RGB(255,255,148));
		colors.put(COLOR_BLUE, new RGB(148, 148, 255));
	}
	
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	public static SamPlugin getDefault() {
		return plugin;
	}
	
}
