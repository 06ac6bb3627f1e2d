/*
 * Writes one address world to an ESF file. init takes the address model from the active editor
 * when that editor is an address configuration; addPages adds the export page only when a model
 * was found; performFinish opens the target file and passes the page's world and the stream to
 * ESFWriter.
 */
package de.pelravan.config.sam.wizard;

import de.pelravan.config.sam.SamPlugin;
import de.pelravan.config.sam.editor.AddressConfiguration;
import de.pelravan.config.sam.editor.AddressConfigurationEditorInput;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;
import de.pelravan.config.sam.parser.ESFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class ESFExportWizard extends Wizard implements IExportWizard {

	private AddressModel model;
	private ESFExportPage page;
	
	public ESFExportWizard() {
		setDefaultPageImageDescriptor(SamPlugin.imageDescriptorFromPlugin(SamPlugin.PLUGIN_ID, "icons/export_wiz.png"));
	}

	/**
	 * A write error is shown and keeps the wizard open. The stream is closed in finally even after
	 * a failed write. Without a page, as without an address editor, there is nothing to write.
	 */
	@Override
	public boolean performFinish() {
		if (page == null)
			return true;
		File target = page.getTargetFile();
		AddressWorld world = page.getAddressWorld();
		FileOutputStream fos = null;
		try {
			// FileOutputStream creates the file or truncates an existing one.
			fos = new FileOutputStream(target);
			new ESFWriter().save(world, fos);
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Export error", e.getMessage());
			return false;
		} finally {
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after a successful write.
		System.out.println("saving "+page.getAddressWorld().getName()+" to "+page.getTargetFile());
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		IEditorPart editor = workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// Any other editor, or none, leaves model null, so addPages adds no page.
		if (editor != null && editor instanceof AddressConfiguration){
			AddressConfigurationEditorInput input = (AddressConfigurationEditorInput)editor.getEditorInput();
			model = input.getAddressModel();
		} else {
			MessageDialog.openError(workbench.getDisplay().getActiveShell(), "Export error", "No valid resource opened");
		}
	}

	@Override
	public void addPages() {
		if (model != null){
			page = new ESFExportPage(model);
			addPage(page);
		}
	}

}
