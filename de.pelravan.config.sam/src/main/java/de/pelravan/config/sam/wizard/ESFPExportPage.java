/*
 * Builds the options page for writing an address model to the ESF+ format: a target path and a
 * table of the model's address worlds, each with a check toggle that decides whether it is
 * exported. The table reads the worlds straight from the model, while the checked state lives in a
 * separate map keyed by world; the label provider, the editing support and getAddressWorlds all
 * consult that map. createControl checks every world before the first render, and the page becomes
 * complete only after checkFile accepts a path. The wizard reads the target file and the selected
 * worlds through the getters.
 */
package de.pelravan.config.sam.wizard;

import de.pelravan.config.sam.SamPlugin;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * An options page that controls the export options for the ESF+ target format
 *
 */
public class ESFPExportPage extends WizardPage {

	/**
	 * Holds the two checkbox images of the SysID column, registered as descriptors so the images
	 * are created on first use.
	 */
	private ImageRegistry images;
	private TableViewer viewer;
	private Text textTarget;


	private AddressModel model;
	private File targetFile;

	/**
	 * Export choice per world; a world missing from the map counts as unchecked both for the image
	 * and for the cell value.
	 */
	private HashMap<AddressWorld,Boolean> saveSelects;


	/**
	 * The model is only stored here; the table and the initial selections are built in
	 * createControl.
	 */
	public ESFPExportPage(AddressModel model) {
		super("Choose options.");
		images = new ImageRegistry();
		saveSelects = new HashMap<AddressWorld,Boolean>();
		setTitle("ESF+ Export");
		setDescription("Export AddressData into ESF+ Format");
		this.model = model;

		images.put("checked",SamPlugin.imageDescriptorFromPlugin(SamPlugin.PLUGIN_ID,"icons/checked.gif"));
		images.put("unchecked",SamPlugin.imageDescriptorFromPlugin(SamPlugin.PLUGIN_ID, "icons/unchecked.gif"));
	}


	@Override
	public void createControl(Composite parent) {
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout(3,false));

		//Target
    	Label target = new Label(topLevel, SWT.NONE);
    	target.setText("Select the Path");
    	//TargetFile
    	textTarget = new Text(topLevel, SWT.BORDER);
    	textTarget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	textTarget.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				checkFile();
			}
    	});
    	//Button for selecting targetFile
    	Button chooseFile = new Button(topLevel, SWT.PUSH);
    	chooseFile.setText("Choose...");
    	chooseFile.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			FileDialog fd = new FileDialog(getShell(),SWT.SAVE);
    			fd.setFilterNames(new String[]{"ESF+ Files"});
    			fd.setFilterExtensions(new String[]{"*.esfp"});
    			String ret = fd.open();
    			// The suffix is added when missing, so choosing "data" yields "data.esfp"; a
    			// cancelled dialog returns null and skips both steps.
    			if (ret != null && !ret.endsWith(".esfp"))
    				ret += ".esfp";
    			if (ret != null) {
					textTarget.setText(ret);
					checkFile();
				}
    		}
    	});

    	// Tableviewer
    	Label labelSelect = new Label(topLevel, SWT.NONE);
    	labelSelect.setText("Select System IDs:");
    	labelSelect.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

    	viewer = new TableViewer(topLevel);
    	GridData gd =new GridData(GridData.FILL_HORIZONTAL);
    	// Spanning two columns places the table beside its label, under both the text field and
    	// the button.
    	gd.horizontalSpan=2;
    	viewer.getTable().setLayoutData(gd);
    	viewer.getTable().setLinesVisible(true);
    	viewer.getTable().setHeaderVisible(true);

    	//SysID Column
    	TableViewerColumn col0 = new TableViewerColumn(viewer, SWT.LEFT);
    	col0.setLabelProvider(new ColumnLabelProvider(){
    		@Override
    		public Image getImage(Object element) {
    			// Both checks are needed because get on a missing key returns null, which cannot
    			// be unboxed to a boolean.
    			if ((saveSelects.containsKey(element)) && (saveSelects.get(element)))
    				return images.get("checked");
    			else
    				return images.get("unchecked");
    		}

			@Override
    		public String getText(Object element) {
    			return Integer.toString(((AddressWorld)element).getSysID());
    		}
    	});
    	col0.getColumn().setText("SysID");
    	col0.getColumn().setWidth(60);
    	// set the EditingSupport for toggling the checkmark image
    	col0.setEditingSupport(
    			new EditingSupport(viewer){
    				@Override
    				protected boolean canEdit(Object element) { return (element instanceof AddressWorld); }
    				@Override
    				protected CellEditor getCellEditor(Object element) { return new CheckboxCellEditor(); }
    				@Override
    				protected Object getValue(Object element) {
    					if (saveSelects.containsKey(element))
    						return saveSelects.get(element);
    					else
    						return false;
    				}
    				@Override
    				protected void setValue(Object element, Object value) {
    					// The checkbox cell editor delivers the toggled Boolean, and refreshing
    					// this element with label updates redraws only its row so the image flips.
    					saveSelects.put((AddressWorld)element, (Boolean)value);
    					viewer.refresh(element,true);
    				}
    		   	});
    	// Name Column
    	TableViewerColumn col1 = new TableViewerColumn(viewer, SWT.LEFT);
    	col1.setLabelProvider(new ColumnLabelProvider(){
    		@Override
    		public String getText(Object element) {
    			return ((AddressWorld)element).getName();
    		}
    	});
    	col1.getColumn().setText("Name");
    	col1.getColumn().setWidth(120);
    	// Count Column
    	TableViewerColumn col2 = new TableViewerColumn(viewer, SWT.RIGHT);
    	col2.setLabelProvider(new ColumnLabelProvider(){
    		@Override
    		public String getText(Object element) {
    			return Integer.toString(((AddressWorld)element).getAddressCount());
    		}
    	});
    	col2.getColumn().setText("Count");
    	col2.getColumn().setWidth(60);

    	// Content Provider accesses the model
    	viewer.setContentProvider(new IStructuredContentProvider(){
			@Override
			public Object[] getElements(Object inputElement) {
				AddressModel model = (AddressModel)inputElement;
				// Each value of the model becomes one row, in the model's iteration order.
				return model.values().toArray(new AddressWorld[model.size()]);
			}
			@Override public void dispose() {}
			@Override public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    	});

    	// mark all worlds to be exported initially
    	for (AddressWorld world : model.values())
    		saveSelects.put(world, true);

    	// The map is filled before setInput so the first render already shows every row checked.
    	viewer.setInput(model);


    	setControl(topLevel);
    	setPageComplete(false);
	}

	/**
	 * Checks if the given file as target can be written to
	 */
	private void checkFile() {
		// Only an empty path or an existing directory is rejected; whether the file exists or can
		// be written is left to the wizard's write.
		String path = textTarget.getText().trim();
		if (path.length()==0) {
			setErrorMessage("The destination must not be empty");
			setPageComplete(false);
		} else {
			File f = new File(path);
			if (f.isDirectory()) {
				setErrorMessage("The destination must not be a directory");
				setPageComplete(false);
			} else {
				targetFile = f;
				setPageComplete(true);
				setErrorMessage(null);
			}
		}
	}

	public File getTargetFile() {
		return targetFile;
	}

	/**
	 * @return an array of all AddressWorlds that are selected, or and empty array
	 */
	public AddressWorld[] getAddressWorlds() {
		// The result follows the map's hash order, not the table order, and is empty when nothing
		// is checked.
		ArrayList<AddressWorld> worlds = new ArrayList<AddressWorld>();
		for (AddressWorld w : saveSelects.keySet()) {
			if (saveSelects.get(w))
				worlds.add(w);
		}
		return worlds.toArray(new AddressWorld[worlds.size()]);
	}

	@Override
	public void dispose() {
		// the checkbox images live as long as the page
		images.dispose();
		super.dispose();
	}

}
