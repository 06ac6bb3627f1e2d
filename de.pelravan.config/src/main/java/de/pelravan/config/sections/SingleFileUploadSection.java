/*
 * manages one remote file given by the definition's target element: it shows whether the file
 * exists and its size, and lets the user upload a local file there, delete it or download it.
 * Uploads and deletes go through the controller's file transfer, then submit the definition's
 * onUpload or onDelete cmdLink elements to the command pool, after which the file information is
 * fetched again. The widgets are built by the overridden createSectionContent during the parent
 * constructor; the rest of the constructor reads the definition, shows or hides Delete and
 * Download, starts the first information fetch and picks the validator whose extensions and names
 * filter the file dialogs.
 */
package de.pelravan.config.sections;

import de.pelravan.config.ConfigController;
import de.pelravan.config.upload.FileValidator;
import de.pelravan.net.files.FileInformation;
import de.pelravan.net.files.IFileTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class SingleFileUploadSection extends GenericSectionPart {
    /**
     * version of this class
     */
    public static final String CLASS_VERSION = "1.0.0";
    
    private FileValidator validator;
    
    private IFileTransfer fileTransfer = this.controller.getFileTransfer();
    
    /**
     * assigned during the parent constructor's call to createSectionContent, before field
     * initializers run, so these fields must keep having no initializer.
     */
    private Text textSource;
    private Button btnBrowse;
    private Button btnUpload;
    private Button btnDelete;
    private Button btnDownload;
    private Label labelExisting;
    private Label labelSize;
    
    /**
     * Boolean.parseBoolean gives false for anything but a case-insensitive "true", including a
     * missing element.
     */
    private boolean deletable;
    private boolean downloadable;
    private String dstPath;
    
    private ProgressMonitorDialog progressDialog;
    
	public SingleFileUploadSection(Composite parent, FormToolkit toolkit,
			Element sectionElement, ConfigController controller) {
		super(parent, toolkit, sectionElement, controller);
	
		Element defElement = sectionElement.element("definition");
		deletable = Boolean.parseBoolean(defElement.elementText("deletable"));
		downloadable = Boolean.parseBoolean(defElement.elementText("downloadable"));
		// btnDelete and btnDownload already exist here because the parent constructor has run
		// createSectionContent.
		btnDelete.setVisible(deletable);
		btnDownload.setVisible(downloadable);
		
		dstPath = defElement.elementText("target");
		// runs on a background thread, so the constructor returns while the labels still show
		// their initial text.
		this.getFileInformation();
		
		try {
			String validatorTag = "fileValidator";
			// older config files name the validator element differently
			if(controller.getConfigFileVersion().compareTo(ConfigController.CONFIG_FILE_VERSION_1_0_2) < 0) {
				validatorTag  = "validator"; 
			}
			validator = controller.getFileValidator(defElement.element(validatorTag));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * fetches the remote file information off the UI thread and hands the result to setInfos
	 * through syncExec, since SWT widgets may only be touched on the display thread; any
	 * exception, including a failed connection, shows an error dialog instead.
	 */
	private void getFileInformation() {
		new Thread() {
			public void run() {
				try {
					final FileInformation infos = fileTransfer.getFileInformation(dstPath);
					getSection().getDisplay().syncExec(new Runnable() {
						public void run() {
							setInfos(infos);
						}
					});
				} catch(Exception e ) {
					getSection().getDisplay().syncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(getSection().getShell(), "Error", "Unable to connect to server");
						}
					});
				}
			}
		}.start();
	}
	
	private void setInfos(FileInformation infos) {
		labelExisting.setText(infos.exists() ? "yes" : "no");
		// bytes to kilobytes with one decimal place: 1536 bytes gives 1.5 and the label reads
		// 1.5KB; the #0.0 pattern keeps a leading zero, so 100 bytes shows 0.1KB.
		double size = infos.getSize() / 1024.0;
		labelSize.setText(new DecimalFormat("#0.0").format(size) + "KB");
		// enabled only while the file exists; their visibility is set separately from the
		// definition flags.
		btnDelete.setEnabled(infos.exists());
		btnDownload.setEnabled(infos.exists());
	}
	
    @Override
    protected void createSectionContent(Section section) {
        section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite client = toolkit.createComposite(section, SWT.WRAP);
        section.setClient(client);
        // three columns: each row below holds a field or label, its value and one button.
        client.setLayout(new GridLayout(3, false));
        
        //Upload-Section
        textSource = toolkit.createText(client, "", SWT.BORDER);
        btnBrowse = toolkit.createButton(client, "Browse...", SWT.PUSH);
        btnUpload = toolkit.createButton(client, "Upload", SWT.PUSH);
        textSource.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        btnBrowse.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
        btnUpload.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
        
        //ExistingFile-Section
        toolkit.createLabel(client, "File existing:");
        labelExisting = toolkit.createLabel(client, "loading...");
		btnDelete = toolkit.createButton(client, "Delete", SWT.PUSH);
        labelExisting.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        btnDelete.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
        
        //FileInfo-Section
        toolkit.createLabel(client, "File size: ");
        labelSize = toolkit.createLabel(client, "");
		btnDownload = toolkit.createButton(client, "Download", SWT.PUSH);
        labelSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        btnDownload.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
        
        // disabled until a setInfos call reports an existing file.
        btnDelete.setEnabled(false);
        btnDownload.setEnabled(false);
        
        btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getSection().getShell(), SWT.OPEN);
		        fd.setFilterExtensions(validator.getExtensions());
		        fd.setFilterNames(validator.getNames());
		        String ret = fd.open();
		        if(ret != null) {
		        	textSource.setText(ret);
		        }
			}
        });
        
        btnUpload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				progressDialog.open();
				String srcFile = textSource.getText();
				
				// try-with-resources closes the local file after upload returns; only failures
				// opening or closing it reach this catch, since upload shows its own errors.
				try (FileInputStream fis = new FileInputStream(srcFile)) {
					upload(fis);					
				} catch (IOException e1) {
					MessageDialog.openError(getSection().getShell(), "Error", "Unable to open file: '" + textSource.getText() + "'");
				}
				progressDialog.close();
			}
        });
        
        btnDelete.addSelectionListener(new SelectionAdapter() {
        	@Override
			public void widgetSelected(SelectionEvent e) {
				progressDialog.open();
				delete();
				progressDialog.close();
			}
        });
        
        btnDownload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getSection().getShell(), SWT.SAVE);
		        fd.setFilterExtensions(validator.getExtensions());
		        fd.setFilterNames(validator.getNames());
		        String ret = fd.open();
		        if(ret != null) {
		        	progressDialog.open();
		        	// the extension is added when missing, so backup becomes backup.esfp while
		        	// backup.esfp is kept as is.
		        	if(!ret.endsWith(".esfp")) {
		        		ret += ".esfp";	
		        	}
			        File target = new File(ret);
		        	try (FileOutputStream fos = new FileOutputStream(target)) {
						download(fos);
					} catch (IOException e1) {
						e1.printStackTrace();
						MessageDialog.openError(getSection().getShell(), "Error", "Unable to write file: '" + target + "'");
					}
		        	progressDialog.close();
		        }
			}
        });
        
        
        progressDialog = new ProgressMonitorDialog(getSection().getShell());
    }
    
    private void delete() {
    	try {
			fileTransfer.rm(dstPath);
			
			// runs only after rm succeeds; if rm throws, neither the onDelete commands nor the
			// refresh happen.
			submitCommands(sectionElement.element("definition").element("onDelete"));
			
			getFileInformation();
		} catch (Exception e) {
			MessageDialog.openError(getSection().getShell(), "Error", "Unable to delete file");
		}
	}

    private void upload(InputStream src) {
    	try {
			// the same order as delete: transfer first, then onUpload commands, then a new
			// information fetch to update the labels.
			fileTransfer.upload(src, dstPath);
			submitCommands(sectionElement.element("definition").element("onUpload"));
			getFileInformation();
		} catch (Exception e) {
			MessageDialog.openError(getSection().getShell(), "Unable to upload", e.toString());
		}
    }
    
    /**
     * the caller owns target and closes it; failures are shown in a dialog and not passed back.
     */
    private void download(OutputStream target) {
    	try {
			fileTransfer.download(dstPath, target);
		} catch (Exception e) {
			MessageDialog.openError(getSection().getShell(), "Unable to download", e.toString());
		}
    }
    
    /**
     * passes each cmdLink child of the given onUpload or onDelete element to the command pool,
     * which writes and runs the commands of the highest level among them.
     */
    private void submitCommands(Element onChange) {
		controller.getCommandPool().submitCommands(
				onChange.elements("cmdLink"));
	}
}
