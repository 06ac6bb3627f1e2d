/*
 * Collects the inputs for importing an ESF+ file: a readable source file, an optional open address
 * model to merge into, and whether the merge replaces addresses or only adds them. The constructor
 * gathers the address models from the active page's open editors once, so models opened later are
 * not offered. Losing focus on the path field and choosing a file with Browse both run checkFile,
 * and only checkFile sets the page complete. The combo and radio listeners write the fields that
 * the wizard reads back through the getters when it finishes.
 */
package de.pelravan.config.sam.wizard;

import de.pelravan.config.sam.editor.AddressConfigurationEditorInput;
import de.pelravan.config.sam.model.AddressModel;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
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
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;

public class ESFPImportPage extends WizardPage {
	private IWorkbench workbench;
	/**
	 * Combo items in display order; the combo index is used directly on this list, so index 0 must
	 * stay the non-model entry that the label provider shows as "None".
	 */
	private ArrayList<Object> openedModels;
	
	private Text textSource;
	private ComboViewer comboMerge;
	private Button radioMergeAdd;
	private Button radioMergeReplace;
	
	private File currentFile;
	private AddressModel currentMergeTarget;
	/**
	 * False (add only) until the replace radio is chosen, which matches the add radio being
	 * selected at start.
	 */
	private boolean mergeReplace;
	
	public ESFPImportPage(IWorkbench workbench) {
		super("");
		this.workbench = workbench;
		
		setTitle("KurT Import");
		setDescription("Import AddressData from an ESF+ file");
		
		// Needs an active window and page; inputs that fail to restore throw PartInitException and
		// are skipped after printing the trace.
		IEditorReference[] editors = workbench
				.getActiveWorkbenchWindow()
				.getActivePage()
				.getEditorReferences();
		
		openedModels = new ArrayList<Object>();
		// Index 0 is the "None" choice that createControl selects by default, meaning a new model
		// is created instead of merging.
		openedModels.add("Dummy");
		for (IEditorReference editor : editors) {
			try {
				if (editor.getEditorInput() instanceof AddressConfigurationEditorInput) {
					AddressConfigurationEditorInput input = 
						(AddressConfigurationEditorInput)editor.getEditorInput();
					
					openedModels.add(input.getAddressModel());
				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite topLevel = new Composite(parent, SWT.NONE);
		// Every row needs exactly three children, which is why empty labels appear further down.
		topLevel.setLayout(new GridLayout(3, false));

		Label labelFrom = new Label(topLevel, SWT.NONE);
		labelFrom.setText("From file:");
		
		textSource = new Text(topLevel, SWT.BORDER);
		textSource.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Typed paths are only checked when the field loses focus, so the page stays incomplete
		// until then.
		textSource.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				checkFile();
			}
		});
		
		Button btnSelect = new Button(topLevel, SWT.PUSH);
		btnSelect.setText("Browse...");
		btnSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileChooser = new FileDialog(workbench
						.getActiveWorkbenchWindow()
						.getShell());
				fileChooser.setFilterExtensions(new String[] {"*.esfp"});
				
				String ret = fileChooser.open();
				// Null means the dialog was cancelled, which leaves the path and page state
				// unchanged.
				if (ret != null) {
					textSource.setText(ret);
					checkFile();
				}
			}
		});
		
		Label labelMerge = new Label(topLevel, SWT.NONE);
		labelMerge.setText("Merge with: ");
		
		comboMerge = new ComboViewer(topLevel);
		comboMerge.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		comboMerge.setContentProvider(new ArrayContentProvider());
		comboMerge.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof AddressModel)
					return ((AddressModel)element).getTitle();
				else
					return "None";
			}
		});
		comboMerge.setInput(openedModels);
		// Selecting programmatically fires no listener, so the field defaults (null target, radios
		// disabled) must already match "None".
		comboMerge.getCombo().select(0);
		comboMerge.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				int index = comboMerge.getCombo().getSelectionIndex();
				// Choosing "None" clears the target and disables both radios, but mergeReplace
				// keeps its last value.
				if (openedModels.get(index) instanceof AddressModel) {
					currentMergeTarget = (AddressModel)openedModels.get(index);
					radioMergeAdd.setEnabled(true);
					radioMergeReplace.setEnabled(true);
				} else {
					currentMergeTarget = null;
					radioMergeAdd.setEnabled(false);
					radioMergeReplace.setEnabled(false);
				}
			}
		});
		
		// One label ends the combo row and one fills the first column, so the add radio lands
		// under the combo.
		new Label(topLevel, SWT.NONE);
		new Label(topLevel, SWT.NONE);
		radioMergeAdd = new Button(topLevel, SWT.RADIO);
		radioMergeAdd.setText("Add new Addresses");
		radioMergeAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mergeReplace = false;
			}
		});
		radioMergeAdd.setSelection(true);
		radioMergeAdd.setEnabled(false);
		
		// Same padding: one label ends the add radio's row and one fills the first column of the
		// replace row.
		new Label(topLevel, SWT.NONE);
		new Label(topLevel, SWT.NONE);
		radioMergeReplace = new Button(topLevel, SWT.RADIO);
		radioMergeReplace.setText("Add and replace Addresses");
		radioMergeReplace.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mergeReplace = true;
			}
		});
		radioMergeReplace.setEnabled(false);
				
		setControl(topLevel);
		setPageComplete(false);
	}

	/**
	 * Text of only whitespace, e.g. "  ", counts as empty, but a non-empty path is used untrimmed.
	 * Each failure clears currentFile and disables Finish; success clears the error message.
	 */
	private void checkFile() {
		if (textSource.getText().trim().length() == 0) {
			setErrorMessage("Source must not be empty");
			currentFile = null;
			setPageComplete(false);
			return;
		}
		
		File f = new File(textSource.getText());
		if (!f.exists() || !f.canRead()) {
			setErrorMessage("Unable to open file!");
			currentFile = null;
			setPageComplete(false);
			return;
		}
		
		currentFile = f;
		setPageComplete(true);
		setErrorMessage(null);
	}

	public File getCurrentFile() {
		return currentFile;
	}

	public AddressModel getCurrentMergeTarget() {
		return currentMergeTarget;
	}
	
	/**
	 * Only consulted when getCurrentMergeTarget returns a model.
	 */
	public boolean doMergeReplace() {
		return mergeReplace;
	}
}
