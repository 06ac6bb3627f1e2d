/*
 * Builds the ESF and ESF+ export pages for a one-world model on a temporary shell and checks that
 * neither page is complete before a destination is chosen. The finally block disposes the shell
 * even when an assertion fails.
 */
package de.pelravan.config.sam.wizard;

import static org.junit.jupiter.api.Assertions.*;

import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ExportPagesTest {

	@Test
	void exportPagesOfferFinishOnlyAfterADestination() {
		AddressModel model = new AddressModel("test");
		model.put(1, new AddressWorld(1));
		Shell shell = new Shell(Display.getDefault());
		try {
			for (WizardPage page : new WizardPage[] { new ESFExportPage(model), new ESFPExportPage(model) }) {
				page.createControl(shell);
				assertFalse(page.isPageComplete(), page.getTitle());
			}
		} finally {
			shell.dispose();
		}
	}
}
