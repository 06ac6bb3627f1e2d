/*
 * Wraps AddAddressPage in a wizard that, on finish, builds a new AddressData from the page's
 * values and adds it to the shared address model at the chosen system, main and middle indices.
 */
package de.pelravan.config.sam.wizard;

import de.pelravan.config.sam.SamPlugin;
import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class AddAddressWizard extends Wizard implements INewWizard {
	private AddAddressPage page = null;
	private AddressModel model;
	private AddressData dp;

	public AddAddressWizard(AddressModel model) {
		setDefaultPageImageDescriptor(SamPlugin.imageDescriptorFromPlugin(SamPlugin.PLUGIN_ID, "icons/wizardAddDataPoint.png"));
		this.model = model;
	}
	
	@Override
	public boolean performFinish() {
		// The page's sub value becomes the entry index.
		dp = new AddressData(true, page.getSub());
		dp.setName(page.getName());
		dp.setEisType(page.getEIS());
		model.addAddressData(page.getSysID(), page.getMain(), page.getMiddle(), dp);
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("New AddressData"); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		super.addPages();
		// The page is created only once; an entry kept from an earlier finish seeds its
		// preselection.
		if (page == null){
			page = new AddAddressPage(model);
			addPage(page);
		}
		if (dp != null)
			page.setPreSelection(dp);
		getContainer().getShell().setSize(600, 500);
	}
	
	public AddressData getDataPoint() {
		return dp;
	}
}
