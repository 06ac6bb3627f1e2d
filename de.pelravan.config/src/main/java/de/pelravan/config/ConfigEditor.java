/*
 * Hosts the configuration as an Eclipse form editor whose pages come from the ConfigController of
 * its input. setInput takes the controller and registers the editor with it before pages are
 * added. Each page change shows and then clears the messages collected while pages were built.
 * Saving validates through the controller, shows the result to the user, saves under a progress
 * dialog and then carries out the onFinish actions that save returns.
 */
package de.pelravan.config;

import de.pelravan.manager.ui.messages.ResultMessage;
import de.pelravan.manager.ui.messages.ResultMessageDialog;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

public class ConfigEditor extends FormEditor {
	private static final Logger logger = Logger.getLogger(ConfigEditor.class);
	
	public final static String ID = "de.pelravan.config.ConfigEditor";
	
	private ConfigController controller;
	
	/**
	 * Page ids run page0, page1 and so on. Because i is incremented inside the id expression, a
	 * failing first page still uses page0 but is reported as page 1.
	 */
	@Override
	protected void addPages() {
		logger.info("addPages");
		int i = 0;
		for (Element page : controller.getPages()) {
			try {
				FormPage formPage = controller.getConfigPage(page, "page" + (i++));
				formPage.initialize(this);
				addPage(formPage);
			} catch (Exception e) {
				e.printStackTrace();
				// shown with the loading messages when the editor first shows a page
				controller.addMessage(new ResultMessage(4, "Unable to create page " + i, e.toString()));
			}
		}		
	}
	
	@Override
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		
		
		// Read from the input, which is where setInput took the stored controller from.
		ConfigController controller = ((ConfigEditorInput) getEditorInput()).getConfigController();
		List<ResultMessage> messages = controller.getMessages();
		logger.info("Messages: " + messages.size());
		for (ResultMessage message : messages) {
			logger.info("Message-title: " + message.getTitle());
		}
		
		// Clearing after the dialog means each message is shown once, on the first page change
		// after it was added.
		if (messages.size() > 0) {
			ResultMessageDialog.showMessages(this.getSite().getShell(), messages, 0, "Loading...", 0);
			controller.clearMessages();
		}
		logger.info("finished page change");
	}
	
	/**
	 * Only a dialog result of 0 leads to saving. For any other result nothing is written and the
	 * editor stays as it is.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		ConfigEditorInput input = (ConfigEditorInput) getEditorInput();
		List<ResultMessage> messages = input.getConfigController().validateData();
		
		Shell shell = ConfigPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		int ret = ResultMessageDialog.showMessages(shell, messages, 4, "Validation Result", 1);

		// If there are just warnings 0 will be returned. Then continue with saving
		if (ret == 0) {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(this.getSite().getShell());
			try {
				dialog.open();
				Element applyToGui = input.getConfigController().save();
				applyToGui(applyToGui);
				
			} catch (NoRouteToHostException e) {
				// The two specific socket exceptions must stay before the general Exception catch;
				// otherwise they are unreachable and the code does not compile.
				logger.error("Unable to connect to device", e);
				MessageDialog.openError(this.getSite().getShell(), "Error while saving", "Saving failed: Unable to connect to the device");
			} catch (ConnectException e) {
				logger.error("Unable to connect to device", e);
				MessageDialog.openError(this.getSite().getShell(), "Error while saving", "Saving failed: Connection refused");
			} catch (Exception e) {
				logger.error("Unable to connect to device", e);
				MessageDialog.openError(this.getSite().getShell(), "Error while saving", "Saving failed: " + e.getMessage());
			} finally {
				// Closed in finally so the progress dialog also goes away when saving throws.
				dialog.close();
			}
			
		} 		
	}

	/**
	 * Files newer than 1.0.0 list the actions as child elements: each element name is the action
	 * and its text is the message. Files of version 1.0.0 give one action child and one message
	 * child. Example: an onFinish with a warning child followed by a close child shows a warning,
	 * then an information dialog, and then closes the editor.
	 */
	public void applyToGui(Element applyToGui) {
		if (applyToGui != null) {
			if (this.controller.getConfigFileVersion().compareTo(ConfigController.CONFIG_FILE_VERSION_1_0_0) > 0) {
				List<Element> temp = applyToGui.elements();
				for (Element action : temp) {
					executeApplyToGui(action.getName(), action.getText());
				}
			} else {
				String action = applyToGui.elementText(ConfigConstants.TAG_ACTION);
				String message = applyToGui.elementText("message");
				
				executeApplyToGui(action, message);
			}
		}
	}

	/**
	 * Only close and warning are handled; any other action is ignored. close(false) closes the
	 * editor without saving it.
	 */
	private void executeApplyToGui(String action, String message) {
		if ("close".equals(action)) {
			MessageDialog.openInformation(this.getSite().getShell(), "Information", message);
			close(false);
		} else if ("warning".equals(action)) {
			MessageDialog.openWarning(this.getSite().getShell(), "Warning", message);
		}
	}
	
	@Override
	public void doSaveAs() {
	}

	
	/**
	 * super.setInput runs first so the input is stored before the controller is taken from it. The
	 * controller must be set before addPages reads the pages.
	 */
	@Override
	protected void setInput(IEditorInput input) {
		logger.info("before super.setEditorInput");
		super.setInput(input);
		setPartName(input.getName());
		controller = ((ConfigEditorInput) input).getConfigController();
		controller.setConfigEditor(this);
		logger.info("after super.setEditorInput");
	}
	
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	

}
