/*
 * Builds a flat push button whose label comes from the item's control/value text and, on click,
 * runs the command links listed under control/onClick. The constructor caches the onClick element
 * and its cmdLink children. onclick() may first ask for confirmation, then submits those links to
 * the controller's command pool. On success it applies control/onFinish to the GUI; otherwise it
 * shows an error dialog.
 */
package de.pelravan.config.items;

import de.pelravan.config.ConfigController;

import java.util.List;

import org.dom4j.Element;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ControlItemButton extends AbstractControlItem {

	public static final String CLASS_VERSION = "1.0.0";

	private Button button;

	private List<Element> cmdLinks;
	private Element onclick;

	public ControlItemButton(Composite parent, final Element item, ConfigController controller) {
		super(parent, SWT.NONE, item, controller);
		button = new Button(parent, SWT.PUSH | SWT.FLAT);
		button.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		Element controlElement = item.element("control");
		button.setText(controlElement.elementText("value"));
		onclick = controlElement.element("onClick");
		// Requires both control and control/onClick to exist. The cmdLink list is read once here
		// and reused on every click.
		cmdLinks = onclick.elements("cmdLink");

		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onclick();
			}
		});
	}
	
	private void onclick() {
		String confirm = onclick.elementText("confirm");
		// A missing or empty confirm text skips the question. Answering No returns before any
		// command is submitted.
		if(confirm != null && confirm.length() > 0) {
			boolean ret = MessageDialog.openQuestion(button.getShell(), "Confirm Action", confirm);
			if(!ret) {
				return;
			}
		}
		boolean success = controller.getCommandPool().submitCommands(cmdLinks);

		if(success) {
			// onFinish is looked up again on each success rather than cached like onClick.
			Element onFinishElement = itemElement.element("control").element("onFinish");
			controller.getConfigEditor().applyToGui(onFinishElement);
		} else {
			MessageDialog.openError(button.getShell(), "Error", "Unable to perform this command.");
		}
	}

}
