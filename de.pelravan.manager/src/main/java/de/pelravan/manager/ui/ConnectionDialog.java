/*
 * Collects SSH connection settings in a dialog. Callers set the starting values with the setters
 * before open(), and createDialogArea copies them into four text fields. okPressed reads the
 * fields back into the values the getters return, so the getters give the entered text only after
 * OK. After Cancel they keep the values that were set before.
 */
package de.pelravan.manager.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for host, port, user and password of a device. open() gives 0 on OK and 1 on Cancel.
 */
public class ConnectionDialog extends Dialog {

	private String host = "";
	/**
	 * The port is 22, the usual SSH port, unless setPort is called.
	 */
	private int port = 22;
	private String user = "";
	private String password = "";

	private Text textHost, textPort, textUser, textPassword;

	public ConnectionDialog(Shell shell) {
		super(shell);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Connect to device");
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		textHost = addField(area, "Host", host, SWT.NONE);
		textPort = addField(area, "Port", Integer.toString(port), SWT.NONE);
		textUser = addField(area, "User", user, SWT.NONE);
		// SWT.PASSWORD masks the typed characters.
		textPassword = addField(area, "Password", password, SWT.PASSWORD);
		return area;
	}

	private Text addField(Composite area, String title, String value, int style) {
		new Label(area, SWT.NONE).setText(title);
		Text text = new Text(area, SWT.BORDER | style);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The width hint gives empty fields a usable size, and FILL_HORIZONTAL lets them grow with
		// the dialog.
		gd.widthHint = 220;
		text.setLayoutData(gd);
		text.setText(value);
		return text;
	}

	protected void okPressed() {
		// Host and user are trimmed, while the password is kept exactly as typed, so spaces in it
		// count.
		host = textHost.getText().trim();
		try {
			port = Integer.parseInt(textPort.getText().trim());
		} catch (NumberFormatException e) {
			// A port that is not a whole number, such as "22a" or an empty field, keeps the dialog
			// open with the cursor in the port field. The host has already been stored at that
			// point.
			textPort.setFocus();
			return;
		}
		user = textUser.getText().trim();
		password = textPassword.getText();
		super.okPressed();
	}

	/*
	 * The second argument of each setter is taken as it comes; every field is shown and editable
	 * whatever it says.
	 */
	public void setHost(String host, int flags) {
		this.host = host;
	}

	public void setPort(int port, int flags) {
		this.port = port;
	}

	public void setUser(String user, int flags) {
		this.user = user;
	}

	public void setPassword(String password, int flags) {
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
