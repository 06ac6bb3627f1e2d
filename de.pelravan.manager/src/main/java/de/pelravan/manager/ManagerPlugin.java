package de.pelravan.manager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the Manager plug-in; it holds the shared instance and the icons of the bundle's
 * icons folder that the plug-ins ask for by file name.
 */
public class ManagerPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "de.pelravan.manager";

	// The shared instance
	private static ManagerPlugin plugin = null;

	/**
	 * The constructor sets the shared instance, so it is there as soon as the class is created,
	 * also outside a running framework.
	 */
	public ManagerPlugin() {
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ManagerPlugin getDefault() {
		return plugin;
	}

	/**
	 * @param name the file name in the icons folder, e.g. "save.gif"
	 */
	public ImageDescriptor getImageDescriptor(String name) {
		return ImageDescriptor.createFromURL(ManagerPlugin.class.getResource("/icons/" + name));
	}

	/**
	 * The image is created once and kept in the plug-in's image registry.
	 */
	public Image getImage(String name) {
		ImageRegistry registry = getImageRegistry();
		if (registry.getDescriptor(name) == null)
			registry.put(name, getImageDescriptor(name));
		return registry.get(name);
	}
}
