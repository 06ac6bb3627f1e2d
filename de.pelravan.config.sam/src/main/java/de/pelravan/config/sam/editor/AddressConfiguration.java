/*
 * Eclipse editor that shows an AddressModel as a single-selection tree, marks itself dirty on each
 * model event and writes the model's worlds to an ESF+ file on save. init takes the model from an
 * AddressConfigurationEditorInput and registers the editor as its listener; dispose removes it
 * again. Every listener callback goes through modelChanged, which refreshes the viewer only once
 * createPartControl has built it and it is not disposed, then raises the dirty flag. doSave clears
 * that flag only when the writer returns without an IOException.
 */
package de.pelravan.config.sam.editor;

import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressModelListener;
import de.pelravan.config.sam.model.AddressWorld;
import de.pelravan.config.sam.parser.ESFPWriter;
import de.pelravan.config.sam.providers.AddressModelContentProvider;
import de.pelravan.config.sam.providers.AddressModelLabelProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Shows an AddressModel as a tree, follows its changes and saves it as ESF+.
 */
public class AddressConfiguration extends EditorPart implements AddressModelListener {

	public static final String ID = "de.pelravan.config.sam.editor.AddressConfiguration";

	private TreeViewer viewer;
	private AddressModel model;
	private boolean dirty = false;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		// The cast throws ClassCastException for any other input type, so this editor opens only
		// with an AddressConfigurationEditorInput.
		model = ((AddressConfigurationEditorInput) input).getAddressModel();
		model.addAddressModelListener(this);
	}

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE);
		// Addresses are shown, and groups without addresses are hidden.
		viewer.setContentProvider(new AddressModelContentProvider(true, false));
		viewer.setLabelProvider(new AddressModelLabelProvider());
		viewer.setInput(model);
		viewer.expandAll();
	}

	/**
	 * Writes all worlds to the input's file, asking for one when there is none.
	 */
	public void doSave(IProgressMonitor monitor) {
		AddressConfigurationEditorInput input = (AddressConfigurationEditorInput) getEditorInput();
		if (input.getFile() == null) {
			FileDialog fd = new FileDialog(getSite().getShell(), SWT.SAVE);
			fd.setFilterNames(new String[] { "ESF+ Files" });
			fd.setFilterExtensions(new String[] { "*.esfp" });
			String ret = fd.open();
			// Cancelling the dialog leaves the file unset and the editor dirty.
			if (ret == null)
				return;
			// The chosen file is stored on the input, so later saves skip the dialog.
			input.setFile(new File(ret));
		}
		try (FileOutputStream fos = new FileOutputStream(input.getFile())) {
			// Worlds are written in the order the model's values() yields them.
			new ESFPWriter().save(model.values().toArray(new AddressWorld[model.size()]), fos);
			setDirty(false);
		} catch (IOException e) {
			MessageDialog.openError(getSite().getShell(), "Error while saving", "Saving failed: " + e.getMessage());
		}
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		model.removeAddressModelListener(this);
		super.dispose();
	}

	private void setDirty(boolean dirty) {
		this.dirty = dirty;
		// Firing PROP_DIRTY makes the workbench query isDirty again and update its save state.
		firePropertyChange(PROP_DIRTY);
	}

	/**
	 * Every change of the model refreshes the tree and makes the editor dirty.
	 */
	private void modelChanged(Object shown) {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
			// Removal events pass null because the removed element is no longer in the tree and
			// cannot be revealed.
			if (shown != null)
				viewer.reveal(shown);
		}
		setDirty(true);
	}

	public void addressDataAdded(AddressData dp) {
		modelChanged(dp);
	}

	public void addressDataRemoved(AddressData dp) {
		modelChanged(null);
	}

	public void addressWorldAdded(AddressWorld world) {
		modelChanged(world);
	}

	public void addressWorldRemoved(AddressWorld world) {
		modelChanged(null);
	}

	public void completeRefresh() {
		modelChanged(null);
	}
}
