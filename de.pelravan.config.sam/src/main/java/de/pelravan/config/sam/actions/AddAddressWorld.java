/*
 * Handles an editor action that asks, through a SysIDDialog, for a system ID, name and layout,
 * then stores a new AddressWorld under that ID in the active address editor's model. run needs
 * setActiveEditor to have recorded an address editor first.
 */
package de.pelravan.config.sam.actions;

import de.pelravan.config.sam.dialogs.SysIDDialog;
import de.pelravan.config.sam.editor.AddressConfiguration;
import de.pelravan.config.sam.editor.AddressConfigurationEditorInput;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Asks for a new system ID and stores a new AddressWorld under it in the editor's model.
 */
public class AddAddressWorld implements IEditorActionDelegate {

	private AddressConfiguration targetEditor = null;

	/**
	 * Other editor types are ignored, so the last address editor stays the target.
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor instanceof AddressConfiguration) {
			this.targetEditor = (AddressConfiguration) targetEditor;
		}
	}

	public void run(IAction action) {
		AddressModel model = ((AddressConfigurationEditorInput) this.targetEditor
				.getEditorInput()).getAddressModel();
		// Passing true makes the dialog disable OK while the chosen ID is already a key in the
		// model.
		SysIDDialog dlg = new SysIDDialog(targetEditor.getSite().getShell(),
				model, true);
		if (dlg.open() == Window.OK) {
			int newSysID = dlg.getSysID();
			AddressWorld world = new AddressWorld(newSysID);
			world.setName(dlg.getName());
			world.setLayoutString(dlg.getLayoutString());
			model.put(newSysID, world);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

}
