/*
 * Form-editor page built from a page XML element. The columns value in the definition sets the
 * grid width, the editor input's ConfigController turns each section element into a section part,
 * and a toolbar adds Validate and Save actions. Nothing is built until the form framework calls
 * createFormContent, so the editor input must already be a ConfigEditorInput by then.
 */
package de.pelravan.config.pages;

import de.pelravan.config.ConfigController;
import de.pelravan.config.ConfigEditorInput;
import de.pelravan.config.ConfigPlugin;
import de.pelravan.config.sections.GenericSectionPart;
import de.pelravan.manager.ManagerPlugin;
import de.pelravan.manager.ui.messages.ResultMessage;
import de.pelravan.manager.ui.messages.ResultMessageDialog;

import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class GenericPage extends FormPage
{
	private static final Logger logger = Logger.getLogger(GenericPage.class);
	public static final String CLASS_VERSION = "1.0.0";
	
	private Element elementPage;
	private int columns = 1;
	
	public GenericPage(String id, String title, Element elementPage)
	{
		super(id, title);
		this.elementPage = elementPage;
		
		String param;
		// Columns stays 1 when there is no columns child; non-numeric text makes parseInt throw
		// NumberFormatException here.
		if ((param = elementPage.element("definition").elementText("columns")) != null)
		{
			this.columns = Integer.parseInt(param);
		}
	}
	
	protected void createFormContent(IManagedForm managedForm)
	{
		super.createFormContent(managedForm);
		
		logger.info("creating form content for " + this.getTitle());
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		
		form.setText(this.getTitle());
		toolkit.decorateFormHeading(form.getForm());
		
		form.getBody().setLayout(new GridLayout(columns, false));
		for (Element section : this.elementPage.elements("section"))
		{
			// Each section has its own try, so a section that fails is printed and skipped while
			// the rest still appear.
			try
			{
				ConfigController controller = ((ConfigEditorInput) getEditorInput()).getConfigController();
				GenericSectionPart sp = controller.getConfigSection(section, form.getBody(), toolkit);
				managedForm.addPart(sp);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		this.addToolBar(form.getForm());
	}

	private void addToolBar(Form form)
	{
		Action actionValidate = new Action("Validate") {
			public void run() {

				ConfigEditorInput input = (ConfigEditorInput) GenericPage.this.getEditorInput();
				// Collects result messages from the controller's validateData and shows them in a
				// dialog on the shell of the active workbench window.
				List<ResultMessage> messages = input.getConfigController().validateData();

				Shell shell = ConfigPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
				ResultMessageDialog.showMessages(shell, messages, 4, "Validation Result",
						0);
			}
		};
		actionValidate.setImageDescriptor(ManagerPlugin.getDefault().getImageDescriptor("validate.gif"));

		Action actionSave = new Action("Save") {
			public void run() {
				// Delegates to the owning editor's save, passing null as the progress monitor.
				GenericPage.this.getEditor().doSave(null);
			}
		};
		actionSave.setImageDescriptor(ManagerPlugin.getDefault().getImageDescriptor("save.gif"));

		form.getToolBarManager().add(actionValidate);
		form.getToolBarManager().add(actionSave);
		// Forces the toolbar to rebuild so the two new actions show up.
		form.getToolBarManager().update(true);
	}
}
