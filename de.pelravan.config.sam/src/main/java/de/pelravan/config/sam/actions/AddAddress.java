/*
 * Editor action that opens a wizard to add an entry to the model of the active address
 * configuration editor. setActiveEditor keeps the editor only when it is an AddressConfiguration;
 * any other editor leaves the earlier one in place. run takes the model from that editor's input,
 * initialises the wizard with the workbench and shows it in a modal dialog on the editor's shell.
 * On OK it prints the name of the data point the wizard produced.
 */
package de.pelravan.config.sam.actions;

import de.pelravan.config.sam.editor.AddressConfiguration;
import de.pelravan.config.sam.editor.AddressConfigurationEditorInput;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.wizard.AddAddressWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class AddAddress implements IEditorActionDelegate {

	private AddressConfiguration targetEditor = null;
	private AddAddressWizard wizard;
	/**
	 * The model the current wizard was built for, compared by identity in run.
	 */
	private AddressModel wizardModel;
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor instanceof AddressConfiguration) {
			this.targetEditor = (AddressConfiguration)targetEditor;
		}
	}
	
	public void run(IAction action) {
		if (this.targetEditor!=null) {
			
			// Requires the editor input to be an AddressConfigurationEditorInput, or the cast
			// throws.
			AddressModel model = ((AddressConfigurationEditorInput)this.targetEditor.getEditorInput()).getAddressModel(); 
			
			// The wizard is reused while the active editor's model stays the same, and built anew
			// for another editor's model.
			if (wizard==null || model!=wizardModel) {
				wizard = new AddAddressWizard(model);
				wizardModel = model;
			}
			
			// init runs before every opening, including when the wizard is reused.
			wizard.init(targetEditor.getSite().getWorkbenchWindow().getWorkbench(), null);
			WizardDialog wd = new WizardDialog(targetEditor.getSite().getShell(), wizard);
			if (wd.open()==Window.OK) {
				System.out.println("added: " + wizard.getDataPoint().getName());
			}			
			
				System.out.println("adding AddressData");
			
		}
	}
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
