/*
 * Gathers the two inputs for an ESF export: a target file path and one address world from the
 * model. The path is checked when the text field loses focus or after the file dialog returns, and
 * only a non-empty path that is not a directory completes the page. The chosen world follows the
 * combo's selection, and the wizard reads it together with the target file on finish.
 */
package de.pelravan.config.sam.wizard;

import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;

import java.io.File;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ESFExportPage extends WizardPage {

	private ComboViewer combo;
	private Text textTarget;
	private AddressModel model;
	private AddressWorld world;
	/**
	 * Set only by a passing checkFile; a later failing check keeps the old value but marks the
	 * page incomplete.
	 */
	private File targetFile;

	public ESFExportPage(AddressModel model) {
		super("Choose options.");
		setTitle("ESF Export");
		setDescription("Export AddressData into ESF Format");
		this.model = model;
	}

	@Override
	public void createControl(Composite parent) {
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout(3, false));
		
		Label target = new Label(topLevel, SWT.NONE);
		target.setText("Select the Path");
		textTarget = new Text(topLevel, SWT.BORDER);
		textTarget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textTarget.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				checkFile();
			}
		});
		Button chooseFile = new Button(topLevel, SWT.PUSH);
		chooseFile.setText("Choose...");
		chooseFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
				fd.setFilterNames(new String[] { "ESF Files" });
				fd.setFilterExtensions(new String[] { "*.esf" });
				// open returns null when the dialog is cancelled, which leaves the field
				// unchanged.
				String ret = fd.open();
				if (ret != null) {
					textTarget.setText(ret);
					checkFile();
				}
			}
		});
		
		Label which = new Label(topLevel, SWT.NONE);
		which.setText("Select the System ID");
		combo = new ComboViewer(topLevel);
		combo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "System ID "+((AddressWorld)element).getSysID()+": "+((AddressWorld)element).getName();
			}
		});
		combo.setContentProvider(new ArrayContentProvider());
		// Entries are the model's values, one per address world.
		combo.setInput(model.values());
		combo.addPostSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object obj = ((IStructuredSelection)combo.getSelection()).getFirstElement();
				world = (AddressWorld)obj;
			}
		});
		combo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Selecting on the widget does not notify the viewer's listeners, so world is read
		// directly below; with an empty model it stays null.
		combo.getCombo().select(0);
		world = (AddressWorld)((IStructuredSelection)combo.getSelection()).getFirstElement();
		
		setControl(topLevel);
		// The page stays incomplete until checkFile accepts a path.
		setPageComplete(false);
	}
	
	private void checkFile(){
		String path = textTarget.getText().trim();
		if (path.length() == 0){
			setErrorMessage("The destination must not be empty");
			setPageComplete(false);
			return;
		}
		File file = new File(path);
		// A path that does not exist yet passes; the file is created when the export writes it.
		if (file.isDirectory()){
			setErrorMessage("The destination must not be a directory");
			setPageComplete(false);
			return;
		}
		targetFile = file;
		setPageComplete(true);
		setErrorMessage(null);
	}
	
	public File getTargetFile() {
		return targetFile;
	}
	
	public AddressWorld getAddressWorld() {
		return world;
	}

}
