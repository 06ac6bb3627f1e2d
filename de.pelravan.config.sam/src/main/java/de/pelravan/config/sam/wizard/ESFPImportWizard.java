/*
 * Drives the ESF+ import. init stores the workbench, addPages builds the page with it, and
 * performFinish reads the page's file, merge target and replace flag. Without a target the file is
 * parsed into a new model that opens in an editor; otherwise it is merged into the chosen open
 * model.
 */
package de.pelravan.config.sam.wizard;

import de.pelravan.config.sam.SamPlugin;
import de.pelravan.config.sam.editor.AddressConfiguration;
import de.pelravan.config.sam.editor.AddressConfigurationEditorInput;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.parser.ESFPReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;

public class ESFPImportWizard extends Wizard implements IImportWizard {
	private IWorkbench workbench;
	
	private ESFPImportPage page;
	
	public ESFPImportWizard() {
		setDefaultPageImageDescriptor(SamPlugin.imageDescriptorFromPlugin(
				SamPlugin.PLUGIN_ID,
				"icons/import_wiz.png"));			
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// src is not null here, because the page is complete only while checkFile holds an
		// accepted file.
		File src = page.getCurrentFile();
		AddressModel model = page.getCurrentMergeTarget();
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(src);
			if (model == null)
			{
				// The file name is passed to the reader along with the stream; the editor input
				// gets null as its first argument.
				model = new ESFPReader().parse(fis, src.getName());
				AddressConfigurationEditorInput input = 
					new AddressConfigurationEditorInput(null, model);
				
				// A failed editor open is reported, yet the method still returns true and the
				// wizard closes.
				try {
					workbench
							.getActiveWorkbenchWindow()
							.getActivePage()
							.openEditor(input, AddressConfiguration.ID);
				} catch (PartInitException e) {
					e.printStackTrace();
					MessageDialog.openError(getShell(), "Import error", e.getMessage());
				}
			} else {
				
				// Notification is switched off while parsing and restored in finally even if
				// parsing throws, so the model is never left with notification off.
				model.deactivateNotification();
				try {
					new ESFPReader().parse(fis, model, page.doMergeReplace());
				} finally {
					model.activateNotification(true);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Import error", e.getMessage());
			return false;
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {}
		}
		// A file that cannot be read keeps the wizard open.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Must run before addPages, because the page constructor uses the workbench to list open
		// editors.
		this.workbench = workbench;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		page = new ESFPImportPage(workbench);
		addPage(page);
	}
}
