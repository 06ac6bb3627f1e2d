/*
 * Drives the ESF+ export for the address model of the active editor. init takes the model from the
 * active editor and reports an error if it is not an address editor; addPages then adds the
 * options page only when a model was found. performFinish opens the chosen file, writes the
 * selected worlds with ESFPWriter and closes the stream, keeping the wizard open when an
 * IOException occurs.
 */
package de.pelravan.config.sam.wizard;

import de.pelravan.config.sam.SamPlugin;
import de.pelravan.config.sam.editor.AddressConfiguration;
import de.pelravan.config.sam.editor.AddressConfigurationEditorInput;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;
import de.pelravan.config.sam.parser.ESFPWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ESFPExportWizard extends Wizard implements IExportWizard {

	private ESFPExportPage page;
	private AddressModel model;

	public ESFPExportWizard() {
		setDefaultPageImageDescriptor(
	    		SamPlugin.imageDescriptorFromPlugin(SamPlugin.PLUGIN_ID,"icons/export_wiz.png")
	    	);
	}

	public boolean performFinish()
	{
		// Without a page, as without an address editor, there is nothing to write.
		if (page == null)
			return true;
		File target = page.getTargetFile();
		AddressWorld[] worlds = page.getAddressWorlds();
		FileOutputStream fos = null;
		try {
			// FileOutputStream creates or truncates the target, and a failure to open it reaches
			// the same error dialog as a failed write.
			fos = new FileOutputStream(target);
			new ESFPWriter().save(worlds,fos);
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Export error", e.getMessage());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only when writing succeeded.
		System.out.println("saving " + worlds.length + " worlds to " + page.getTargetFile());
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		IEditorPart editor = workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();

		// Only an address editor is accepted, and its input is cast to reach the model.
		if ((editor != null)&&(editor instanceof AddressConfiguration)) {
			AddressConfigurationEditorInput input = (AddressConfigurationEditorInput)editor.getEditorInput();
			model = input.getAddressModel();
		} else {
			MessageDialog.openError(workbench.getDisplay().getActiveShell(), // shell
					"Export error", // dialog title
					"No valid resource opened"); // message
		}
	}

	@Override
	public void addPages() {
		if (model != null) {
			page = new ESFPExportPage(model);
			addPage(page);
		}
	}

}
