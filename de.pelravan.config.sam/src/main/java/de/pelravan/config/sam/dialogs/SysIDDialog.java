/*
 * Modal dialog that asks for a system ID, a name and a 2- or 3-layer layout for an address world
 * in the given model. Widget listeners copy each edit into the output fields, which callers read
 * through the getters after the dialog closes. Choosing an ID that already exists fills in that
 * world's name, and when preventExisting is set it also shows a warning and disables OK.
 */
package de.pelravan.config.sam.dialogs;

import de.pelravan.config.sam.SamPlugin;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class SysIDDialog extends Dialog {

	//input
	private AddressModel model;
	/**
	 * When true, OK stays disabled while the chosen ID is already a key in the model.
	 */
	private boolean preventExisting;
	//output
	private int sysID = 0;
	/**
	 * Stays empty until the name field is edited or filled from an existing world.
	 */
	private String name = "";
	/**
	 * Matches the 3 Layer radio button, which starts selected.
	 */
	private String layoutString = AddressWorld.LAYOUT_3_LAYER;
	//components
	private Spinner spinnerSysID;
	private Text textName;
	private Label warning;
	
	
	public SysIDDialog(Shell shell, AddressModel model, boolean preventExisting) {
		super(shell);
		this.model = model;
		this.preventExisting = preventExisting;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// checkError needs the OK button, which exists only once the button bar is built after the
		// dialog area, so the first check runs here; with the starting ID 0 it disables OK if
		// world 0 already exists.
		checkError();
	}
	
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Choose AddressWorld");
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite topLevel = (Composite)super.createDialogArea(parent);
		topLevel.setLayout(new GridLayout(2, false));

		//
		// warning
		//
		warning = new Label(topLevel, SWT.NULL);
		warning.setForeground(SamPlugin.getDefault().getColor(SamPlugin.COLOR_RED));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 2;
		warning.setLayoutData(gd);
		
		//
		// SysID
		//
		Label labelSysID = new Label(topLevel, SWT.NULL);
		labelSysID.setText("System ID");
		
		spinnerSysID = new Spinner(topLevel, SWT.BORDER);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		spinnerSysID.setLayoutData(gd);
		spinnerSysID.setMinimum(0);
		// IDs range from 0 to 0xFFFF, that is 65535, the largest unsigned 16-bit value.
		spinnerSysID.setMaximum(0xFFFF);
		spinnerSysID.setIncrement(1);
		
		spinnerSysID.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Example: moving to ID 5 while the model holds world 5 copies that world's name
				// into the text field, whose own listener then updates name.
				sysID = spinnerSysID.getSelection();
				if (model.containsKey(sysID)) {
					textName.setText(model.get(sysID).getName());
				}
				checkError();
			}		
		});
		
		//
		// Name
		//
		Label labelName = new Label(topLevel, SWT.NULL);
		labelName.setText("Name");
		
		textName = new Text(topLevel, SWT.BORDER);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		textName.setLayoutData(gd);
		textName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Updated on every edit, including edits made by the spinner listener.
				name = textName.getText();
			}
		});
	
		//
		// Layout
		//
		Label labelLayout = new Label(topLevel, SWT.NULL);
		labelLayout.setText("Layout");
		
		Button btn2 = new Button(topLevel, SWT.RADIO);
		btn2.setText("2 Layer");
		btn2.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				layoutString = AddressWorld.LAYOUT_2_LAYER;
			}
		});
		// An empty cell under the Layout label puts the 3 Layer button in the second column
		// beneath 2 Layer, since the grid has two columns.
		new Label(topLevel, SWT.NULL);
		Button btn3 = new Button(topLevel, SWT.RADIO);
		btn3.setText("3 Layer");
		btn3.setSelection(true);
		btn3.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				layoutString = AddressWorld.LAYOUT_3_LAYER;
			}
		});

			
		return topLevel;
	}
	
	/**
	 * Does nothing without preventExisting, so OK then stays enabled for any ID.
	 */
	private void checkError() {
		if (preventExisting) {
			if (model.containsKey(sysID)) {
				warning.setText("The selected System ID already exists.");
				this.getButton(Window.OK).setEnabled(false);
			}
			else {
				warning.setText("");
				this.getButton(Window.OK).setEnabled(true);				
			}
		}
	}

	/**
	 * The values stay as last edited even when the dialog is cancelled, so callers should check
	 * the result of open first.
	 */
	public int getSysID() {
		return sysID;
	}
	
	public String getName() {
		return name;
	}
	public String getLayoutString() {
		return layoutString;
	}
	
}
