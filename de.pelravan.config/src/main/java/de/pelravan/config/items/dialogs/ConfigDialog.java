/*
 * Modal dialog that builds one config item per configItem element into a three-column grid bound
 * to the given data container. It writes them back only when every item is valid. createDialogArea
 * asks the controller for each item, and an item that fails to build is printed and left out.
 * okPressed checks isValid on every built item; on any failure it shows an error and keeps the
 * dialog open. Otherwise it calls saveDataToPool on each item, then closes.
 */
package de.pelravan.config.items.dialogs;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.DefaultDataContainer;
import de.pelravan.config.items.AbstractConfigItemBasic;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ConfigDialog extends Dialog {

	private List<Element> configItems;
	private ConfigController controller;
	private DefaultDataContainer container;

	private ArrayList<AbstractConfigItemBasic> items = new ArrayList<AbstractConfigItemBasic>();

	public ConfigDialog(List<Element> configItems, DefaultDataContainer container, ConfigController controller, Shell shell) {
		super(shell);
		this.configItems = configItems;
		this.container = container;
		this.controller = controller;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK carries the Proceed label; open() then returns Window.OK, which callers test.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.PROCEED_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite cont = (Composite) super.createDialogArea(parent);
		
		Composite area = new Composite(cont, SWT.NONE);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		area.setLayout(new GridLayout(3, false));

		for(Element configItem : configItems) {
			try {
				// A failure for one element is printed and skipped. The dialog still opens with
				// the rest, and okPressed neither validates nor saves the missing item.
				items.add(controller.getConfigItem(configItem, area, container, false));
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return area;
	}

	@Override
	protected void okPressed() {
		for(AbstractConfigItemBasic item : items) {
			if(!item.isValid()) {
				MessageDialog.openError(getShell(), "Error", "Some configuration items contain errors.");
				return;
			}
		}
		// All items are validated before any is saved, so a rejected OK writes nothing to the
		// container.
		for(AbstractConfigItemBasic item : items) {
			item.saveDataToPool();
		}
		super.okPressed();
	}

}
