package de.pelravan.config.sam.wizard;

import de.pelravan.config.sam.SamPlugin;
import de.pelravan.config.sam.editor.AddressConfiguration;
import de.pelravan.config.sam.editor.AddressConfigurationEditorInput;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.parser.ESFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;

/**
 * Wizard for importing ESF-Files
 *
 */
public class ESFImportWizard extends Wizard implements IImportWizard {

    private IWorkbench workbench;

	private ESFImportPage page;

	/**
	 * Default constructor for an esf import wizard
	 */
	public ESFImportWizard() {
		setDefaultPageImageDescriptor(
    		SamPlugin.imageDescriptorFromPlugin(SamPlugin.PLUGIN_ID,"icons/import_wiz.png")
    	);
	}

	/**
	 * Sets the workflow state for this wizard
	 * @param workbench - the current workbench
	 * @param selection - the current selection in the workbench
	 */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
    }

	/**
	 * Creates a page for this wizard
	 */
	@Override
	public void addPages() {
        // The page reads the open editors in its constructor, so init must have set the workbench
        // before addPages runs.
        page = new ESFImportPage(this.workbench);
        addPage(page);
    }

	/**
	 * Executes when user selects finish... initiates parsing with the specified parameters
	 * @return true
	 */
	public boolean performFinish()
	{
		// Finish is enabled only after the page accepted a file, so src is set here.
		File src = page.getCurrentFile();
		AddressModel model = page.getCurrentMergeTarget();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(src);
			// A null target means "None" was picked. The file is parsed into a new model, named
			// after the file, and opened in a new editor.
			if (model == null) { // open a new Editor...
				ESFReader parser = new ESFReader();
				model = parser.parse(fis, page.getCurrentSysID(), src.getName());
				AddressConfigurationEditorInput input = new AddressConfigurationEditorInput(null,model);
				try {
					workbench.getActiveWorkbenchWindow().getActivePage()
					 			 .openEditor(input, AddressConfiguration.ID);
				} catch (PartInitException e) {
					e.printStackTrace();
					MessageDialog.openError(getShell(), "Import error", e.getMessage());
				}
			} else { // merge with an open Editor/AddressModel...
				// Notifications are switched off while the parser adds to the open model and
				// switched back on after it returns.
				model.deactivateNotification();
				ESFReader parser = new ESFReader();
				try {
					parser.parse(fis, page.getCurrentSysID(), model, page.doMergeReplace());
				} finally {
					model.activateNotification(true);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Import error", e.getMessage());
			return false;
		} finally {
			// The stream is closed whether parsing succeeded or not. A failure while closing is
			// ignored.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {}
			}
		}
		// A file that cannot be read keeps the wizard open; a failure to open the editor is shown
		// and the wizard closes.
		return true;
	}

}
