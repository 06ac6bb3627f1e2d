/*
 * Editor action that saves the active address configuration editor while a progress dialog is
 * shown. run opens the dialog, hands its progress monitor to the editor's doSave, and closes the
 * dialog once doSave returns, so the save runs on the calling thread.
 */
package de.pelravan.config.sam.actions;

import de.pelravan.config.sam.editor.AddressConfiguration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class SaveSAM implements IEditorActionDelegate {

	private AddressConfiguration editor;
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// The cast means this action may only be bound to AddressConfiguration editors.
		this.editor = (AddressConfiguration)targetEditor;
	}
	
	public void run(IAction action) {

		if (editor!=null) {
			// create a ProgressMonitorDialog
			ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(editor.getSite().getShell());
			
			// get a ProgressMonitor
			IProgressMonitor progressMonitor = progressMonitorDialog.getProgressMonitor();
			
			// open it
			progressMonitorDialog.open();

			// save
			editor.doSave(progressMonitor);

			// finish it
			progressMonitorDialog.close();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
