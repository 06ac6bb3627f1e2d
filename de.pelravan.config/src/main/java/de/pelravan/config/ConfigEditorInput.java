/*
 * Describes a device configuration as Eclipse editor input with a title, a tooltip and login data.
 * Subclasses implement loadConfiguration and supply the controller that getConfigController
 * returns, which is null until they set it.
 */
package de.pelravan.config;

import de.pelravan.utils.LoginData;

import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public abstract class ConfigEditorInput implements IEditorInput {

	protected ConfigController configController;
	private String title;
	private String tooltip;
	protected LoginData ld;
	
	public ConfigEditorInput(LoginData ld, String title, String tooltip) {
		super();
		this.ld = ld;
		this.title = title;
		this.tooltip = tooltip;
	}
	
	/**
	 * Returning false here and null from getPersistable means the workbench neither lists this
	 * input as recent nor restores it after a restart.
	 */
	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return tooltip;
	}
	
	public ConfigController getConfigController() {
		return configController;
	}
	
	public abstract void loadConfiguration(IProgressMonitor monitor) throws UnknownHostException, Exception;

}
