/*
 * Builds the single wizard page that collects the options for an ESF import: the source file, the
 * system ID to assign, and optionally an already open address model to merge into, with add or
 * add-and-replace behavior. The constructor gathers the models of the open address editors before
 * createControl builds the widgets, so the merge list is fixed when the page is created. Widget
 * listeners copy each choice into plain fields, and the getters hand those fields to the wizard at
 * finish. The page becomes complete only after checkFile has accepted an existing, readable file.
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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;

/**
 * Wizard page that displays the options for importing ESF files
 *
 */
public class ESFImportPage extends WizardPage {

	private IWorkbench workbench;
	/**
	 * Backing list of the merge combo. Index 0 holds a String placeholder that the label provider
	 * shows as "None", and every later entry is an AddressModel, so a combo index maps directly
	 * onto this list.
	 */
	private ArrayList<Object> openedModels;

	private Text textSource;
	private Spinner spinnerSysID;
	private ComboViewer comboMerge;
	private Button radioMergeAdd, radioMergeReplace;


	/**
	 * Listeners fill these fields, so until the user touches a widget they keep their defaults
	 * (null, 0, null, false), which match the initial widgets: spinner at 0, "None" selected, add
	 * radio checked.
	 */
	private File currentFile;
	private int currentSysID;
	private AddressModel currentMergeTarget;
	private boolean mergeReplace;

	/**
	 * Creates the wizard page
	 *
	 * @param workbench
	 */
	public ESFImportPage(IWorkbench workbench) {
        super("");
        this.workbench = workbench;
        setTitle("ESF Import");
        setDescription("Import AddressData from an ESF file");
        // get opened editors
        IEditorReference[] editors = workbench.getActiveWorkbenchWindow().getActivePage().getEditorReferences();
        // The placeholder goes first so that "None" is the default at index 0, and open address
        // editors follow in the order the page returns them.
        openedModels = new ArrayList<Object>(); openedModels.add("Dummy");
        for (IEditorReference editor : editors) {
        	try {
				if (editor.getEditorInput() instanceof AddressConfigurationEditorInput) {
					AddressConfigurationEditorInput input = (AddressConfigurationEditorInput)editor.getEditorInput();
					openedModels.add(input.getAddressModel());
				}
			} catch (PartInitException e) {
				// An editor whose input cannot be restored is only logged and stays out of the
				// merge list.
				e.printStackTrace();
			}
        }
    }

	/**
	 * Creates the GUI for this page
	 */
    @Override
    public void createControl(Composite parent) {
    	Composite topLevel = new Composite(parent, SWT.NONE);
    	// The three columns are label, input and an extra cell; rows without a third widget are
    	// padded with empty labels to keep the grid aligned.
    	topLevel.setLayout(new GridLayout(3,false));

    	// Source Label
    	Label labelFrom = new Label(topLevel, SWT.NONE);
    	labelFrom.setText("From file:");
    	// Source text
    	textSource = new Text(topLevel, SWT.BORDER);
    	textSource.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	textSource.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Validating on focus loss covers typed paths, while the Browse button validates
				// right after filling the text.
				checkFile();
			}
    	});
    	// Button for selecting source
    	Button btnSelect = new Button(topLevel, SWT.PUSH);
    	btnSelect.setText("Browse...");
    	btnSelect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileChooser = new FileDialog(workbench.getActiveWorkbenchWindow().getShell());
				fileChooser.setFilterExtensions(new String[]{"*.esf"});
				String ret = fileChooser.open();
				// A null result means the dialog was cancelled, so the previous path and page
				// state stay unchanged.
				if (ret != null) {
					textSource.setText(ret);
					checkFile();
				}
			}
    	});

    	// Label for System ID
    	Label labelSysID  = new Label(topLevel, SWT.NONE);
    	labelSysID.setText("Import as System ID:");
    	// Spinner for System ID
    	spinnerSysID = new Spinner(topLevel, SWT.BORDER);
    	spinnerSysID.setMinimum(0);
    	spinnerSysID.setMaximum(65535);
    	spinnerSysID.setIncrement(1);
    	spinnerSysID.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	spinnerSysID.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The field follows every change, typed or stepped, so the wizard reads the value
				// without touching the widget.
				currentSysID = spinnerSysID.getSelection();
			}
		});
    	// Empty cell
    	new Label(topLevel, SWT.NONE); // empty Label

    	// Label for merge option
    	Label labelMerge = new Label(topLevel, SWT.NONE);
    	labelMerge.setText("Merge with: ");
    	// Combobox for merge Selection
    	comboMerge = new ComboViewer(topLevel);
    	comboMerge.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	comboMerge.setContentProvider(new ArrayContentProvider());
    	comboMerge.setLabelProvider(new ColumnLabelProvider() {
    		public String getText(Object element) {
    			if (element instanceof AddressModel) {
    				return ((AddressModel)element).getTitle();
    			}
    			return "None";
    		}
    	});
    	comboMerge.setInput(openedModels);
    	comboMerge.getCombo().select(0);
    	comboMerge.addPostSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The combo index is used on openedModels directly, which holds because setInput
				// received this same list. With two open editors, index 2 yields the second model
				// and index 0 the placeholder.
				int index = comboMerge.getCombo().getSelectionIndex();
				if (openedModels.get(index) instanceof AddressModel) {
					currentMergeTarget = (AddressModel)openedModels.get(index);
					radioMergeAdd.setEnabled(true);
					radioMergeReplace.setEnabled(true);
				} else {
					// Choosing "None" clears the target so the wizard opens a new editor; the
					// radios are disabled but keep their selection.
					currentMergeTarget = null;
					radioMergeAdd.setEnabled(false);
					radioMergeReplace.setEnabled(false);
				}
			}

		});
    	// empty Cell
    	new Label(topLevel,SWT.NONE);
    	new Label(topLevel,SWT.NONE);
    	// add radio button for merge_add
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
    	// empty Cell
    	new Label(topLevel,SWT.NONE);
    	new Label(topLevel,SWT.NONE);
    	// add radio button for merge_replace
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
     * Updates the current file and sets the CompleteText flag
     * Shows an error if the file is not valid / cannot be opened
     */
    private void checkFile() {
		// The trim only serves the emptiness test; the File below is built from the text as typed.
		if (textSource.getText().trim().length()==0) {
			setErrorMessage("Source must not be empty");
			// Clearing currentFile on each failure keeps the getter from returning a file that
			// failed the latest check.
			currentFile = null;
			setPageComplete(false);
			return;
		}
		File f = new File(textSource.getText());
		if (!f.exists() || !f.canRead()) {
			setErrorMessage("Unable to open file!");
			currentFile = null;
			setPageComplete(false);
		} else {
			currentFile = f;
			setPageComplete(true);
			setErrorMessage(null);
		}
	}

    /**
     * @return the currently selected source file
     */
	public File getCurrentFile() {
		return currentFile;
	}

	/**
	 * @return the specified System ID
	 */
	public int getCurrentSysID() {
		return currentSysID;
	}

	/**
	 * @return the addressmodel to append or merge addresses with or null
	 * if no such model was selected and a new editor should be opened
	 */
	public AddressModel getCurrentMergeTarget() {
		return currentMergeTarget;
	}

	/**
	 * @return true if existing addresses should be replaced
	 * during merge
	 */
	public boolean doMergeReplace() {
		return mergeReplace;
	}

}
