/*
 * offers a firmware upload form. A text field and Browse button pick a local .bin file, and the
 * Upload button streams it through the controller's file transfer to the path in the definition's
 * target element, then submits the definition's onUpload cmdLink elements to the command pool. A
 * progress dialog is shown around the upload. The layout is built in the overridden
 * createSectionContent, which the parent constructor calls.
 */
package de.pelravan.config.sections;

import de.pelravan.config.ConfigController;
import de.pelravan.net.files.IFileTransfer;

import java.io.FileInputStream;

import org.dom4j.Element;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class KNXeasyUpdateSection extends GenericSectionPart {
    /**
     * version of this class
     */
    public static final String CLASS_VERSION = "1.0.0";
    
    /**
     * this initializer runs after the parent constructor has stored controller, so controller is
     * set here; the value is only read later, from the Upload listener.
     */
    private IFileTransfer fileTransfer = this.controller.getFileTransfer();
    
    /**
     * these widget fields are assigned during the parent constructor's call to
     * createSectionContent, before this class's field initializers run, so giving them an
     * initializer would overwrite the widgets.
     */
    private Text textSource;
    private Button btnBrowse;
    private Button btnUpload;
    
    private ProgressMonitorDialog progressDialog;

	public KNXeasyUpdateSection(Composite parent, FormToolkit toolkit,
			Element sectionElement, ConfigController controller) {
		super(parent, toolkit, sectionElement, controller);
	}
    
    @Override
    protected void createSectionContent(Section section) {
        section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite client = toolkit.createComposite(section, SWT.WRAP);
        section.setClient(client);
        client.setLayout(new GridLayout(2, false));

        textSource = toolkit.createText(client, "", SWT.BORDER);
        btnBrowse = toolkit.createButton(client, "Browse...", SWT.PUSH);
        textSource.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        btnBrowse.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
        
        btnUpload = toolkit.createButton(client, "Upload", SWT.PUSH);
        GridData gd = new GridData(SWT.FILL, SWT.NONE, false, false);
        gd.horizontalSpan = 2;
        btnUpload.setLayoutData(gd);
        
        btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getSection().getShell(), SWT.OPEN);
		        fd.setFilterExtensions(new String [] {"*.bin"});
		        fd.setFilterNames(new String [] {"KNXeasy Firmware"});
		        String ret = fd.open();
		        // fd.open returns null when the dialog is cancelled, leaving the current path
		        // unchanged.
		        if(ret != null) {
		        	textSource.setText(ret);
		        }
			}
        });
        
        btnUpload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chosen file goes to the definition's target, then its onUpload commands run.
				Element definition = sectionElement.element("definition");
				progressDialog.open();
				try (FileInputStream fis = new FileInputStream(textSource.getText())) {
					fileTransfer.upload(fis, definition.elementText("target"));
					controller.getCommandPool().submitCommands(definition.element("onUpload").elements("cmdLink"));
				} catch (Exception e1) {
					// an exception from opening the local file, the transfer or the definition
					// lookups is shown here and not rethrown.
					MessageDialog.openError(getSection().getShell(), "Unable to upload", e1.toString());
				}
				// reached after both success and a caught exception, so the progress dialog does
				// not stay open.
				progressDialog.close();
			}
        });
        
        // the listeners only read this when clicked, after construction has finished.
        progressDialog = new ProgressMonitorDialog(getSection().getShell());
    }

}
