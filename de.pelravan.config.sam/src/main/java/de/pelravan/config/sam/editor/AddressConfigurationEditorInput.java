package de.pelravan.config.sam.editor;

import de.pelravan.config.sam.model.AddressModel;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of an AddressConfiguration editor: the model, and the file it is saved to (null until the
 * first save asks for one).
 */
public class AddressConfigurationEditorInput implements IEditorInput {

	private File file;
	private AddressModel model;

	public AddressConfigurationEditorInput(File file, AddressModel model) {
		this.file = file;
		this.model = model;
	}

	public AddressModel getAddressModel() {
		return model;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return model.getTitle();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return file != null ? file.getPath() : model.getTitle();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
