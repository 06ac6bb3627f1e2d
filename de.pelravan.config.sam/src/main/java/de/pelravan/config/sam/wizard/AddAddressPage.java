/*
 * Collects the parameters of one new address entry in a wizard page. The user picks a system or
 * group in a tree over the address model, sets the address number in a spinner, names the entry
 * and picks an EIS type. Tree selection and spinner changes both run updateAddressLabel, which
 * derives sysID, main, middle and sub, checks that slot against the model and stores the results
 * for the getters. Each check reports through setError, whose bit mask drives the warning text and
 * page completion. setPreSelection only takes effect if called before createControl, and the
 * getters are meaningful only after createControl.
 */
package de.pelravan.config.sam.wizard;

import de.pelravan.config.sam.SamPlugin;
import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressMainGroup;
import de.pelravan.config.sam.model.AddressMiddleGroup;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;
import de.pelravan.config.sam.providers.AddressModelContentProvider;
import de.pelravan.config.sam.providers.AddressModelLabelProvider;
import de.pelravan.utils.eis.EIS;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;

public class AddAddressPage extends WizardPage {

	/**
	 * Bit flags combined in error; when both are set, the address warning is shown rather than the
	 * missing-name warning.
	 */
	private static final int ERROR_TEXT = 1;
	private static final int ERROR_ADDRESS = 2;
	private AddressModel model;

	private TreeViewer viewer;
	private Label warning;
	private Spinner spinnerSub;
	private ComboViewer comboEIS;
	private Text textSysID, textAddress, textName;

	/**
	 * Bit mask of ERROR_TEXT and ERROR_ADDRESS; the page is complete only while it is zero.
	 */
	private int error = 0;
	/**
	 * Address parts derived by updateAddressLabel; -1 marks a part the tree selection did not
	 * supply, and sub holds the spinner value or, in 2-layer mode, its low 8 bits.
	 */
	private int sysID = -1;
	private int main = -1;
	private int middle = -1;
	private int sub = 0;
	
	/**
	 * Entry whose group, index and EIS type seed the controls; it is read only inside
	 * createControl.
	 */
	private AddressData referenceDataPoint = null;

	public AddAddressPage(AddressModel model) {
		super("Add a new AddressData");
		setTitle("AddressData Configuration");
		setDescription("Specify the parameters of the AddressData");
		this.model = model;
	}

	public void setPreSelection(AddressData dp) {
		referenceDataPoint = dp;
	}

	public void createControl(Composite parent) {
		Composite topLevel = new Composite(parent, SWT.NONE);
		// Three columns: the tree fills the first over seven rows, and each label with its field
		// fills the other two.
		topLevel.setLayout(new GridLayout(3, false));

		viewer = new TreeViewer(topLevel, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.verticalSpan = 7;
		viewer.getTree().setLayoutData(gd);
		TreeColumn tc = new TreeColumn(viewer.getTree(), SWT.NONE);
		tc.setWidth(250);
		
		// The warning label must exist before any listener that reaches setError can fire.
		warning = new Label(topLevel, SWT.NONE);
		warning.setForeground(SamPlugin.getDefault().getColor(SamPlugin.COLOR_BLUE));
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		warning.setLayoutData(gd);

		Label labelSysID = new Label(topLevel, SWT.NONE);
		labelSysID.setText("System-ID");
		textSysID = new Text(topLevel, SWT.BORDER);
		textSysID.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textSysID.setEditable(false);

		Label address = new Label(topLevel, SWT.NONE);
		address.setText("Complete Address");
		textAddress = new Text(topLevel, SWT.BORDER);
		textAddress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textAddress.setEditable(false);

		Label subAddress = new Label(topLevel, SWT.NONE);
		subAddress.setText("Address");
		spinnerSub = new Spinner(topLevel, SWT.BORDER);
		spinnerSub.setIncrement(1);
		spinnerSub.setMinimum(0);
		// 255 fits the 3-layer sub address; updateAddressLabel raises the maximum to 2047 for
		// 2-layer worlds.
		spinnerSub.setMaximum(255);
		spinnerSub.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		spinnerSub.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateAddressLabel();
			}
		});

		Label name = new Label(topLevel, SWT.NONE);
		name.setText("Name");
		textName = new Text(topLevel, SWT.BORDER);
		textName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label eisType = new Label(topLevel, SWT.NONE);
		eisType.setText("EIS-Type:");
		comboEIS = new ComboViewer(topLevel, SWT.READ_ONLY);
		comboEIS.add(EIS.EIS_ARRAY);
		comboEIS.setSelection(new StructuredSelection(EIS.EIS_1));
		
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					Object obj = ((IStructuredSelection)selection).getFirstElement();
					// Double-click toggles expansion of the clicked node.
					viewer.setExpandedState(obj, !viewer.getExpandedState(obj));
				}
			}
		});
		viewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateAddressLabel();
			}
		});
		viewer.setContentProvider(new AddressModelContentProvider(false, true));
		viewer.setLabelProvider(new AddressModelLabelProvider());
		// Input is set after both providers are in place; expandToLevel(2) shows the top level and
		// its children.
		viewer.setInput(model);
		viewer.expandToLevel(2);
		
		if (referenceDataPoint != null){
			StructuredSelection selection = null;
			// In a 2-layer world the main group is selected, because the middle group comes from
			// the spinner value; otherwise the middle group is selected.
			if (referenceDataPoint.getWorld().is2Layer()){
				selection = new StructuredSelection(referenceDataPoint.getMainGroup());
			} else {
				selection = new StructuredSelection(referenceDataPoint.getMiddleGroup());
			}
			viewer.reveal(selection.getFirstElement());
			viewer.setSelection(selection, true);
			// Setting the spinner fires its modify listener, so the address is recomputed with
			// this index.
			spinnerSub.setSelection(referenceDataPoint.getIndex());
			comboEIS.setSelection(new StructuredSelection(referenceDataPoint.getEisType()));
		}
		
		// Added before the default name is set, so that setText runs the name check and clears
		// ERROR_TEXT.
		textName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setError(ERROR_TEXT, textName.getText().trim().length() == 0);
			}
		});
		textName.setText("New AddressData");
		// Marks the address invalid when the page opens; only a later tree selection or spinner
		// change reruns the address check and can clear it.
		setError(ERROR_ADDRESS, true);
		setControl(topLevel);
	}

	/**
	 * Sets bit e when v is true and clears it otherwise, then refreshes the warning and page
	 * completion. Example: error 3 shows the address message; clearing bit 2 leaves 1 and shows
	 * the name message.
	 */
	private void setError(int e, boolean v){
		if (v)
			error |= e;
		else
			error &= ~e;
		
		if ((error & ERROR_ADDRESS) == ERROR_ADDRESS)
			warning.setText("Invalid or used address");
		else if ((error & ERROR_TEXT) == ERROR_TEXT)
			warning.setText("Missing address name");
		else
			warning.setText("");
		
		setPageComplete(error == 0);
	}

	/**
	 * A world supplies only the system ID, a main group adds main, and a middle group adds middle
	 * as well; any other selection leaves sysID, main and middle at -1.
	 */
	private void updateAddressLabel() {
		Object sel = ((IStructuredSelection) viewer.getSelection())
				.getFirstElement();
		
		// init variables
		sysID = -1;
		main = -1;
		middle = -1;
		sub = spinnerSub.getSelection();
		// Default layout when nothing in the selection supplies one, e.g. an empty selection.
		String layoutString = AddressWorld.LAYOUT_3_LAYER;

		if (sel instanceof AddressWorld) {
			AddressWorld world = (AddressWorld) sel;
			layoutString = world.getLayoutString();
			sysID = world.getSysID();
		}
		if (sel instanceof AddressMainGroup) {
			AddressMainGroup obj = (AddressMainGroup) sel;
			sysID = obj.getParent().getSysID();
			layoutString = obj.getParent().getLayoutString();
			main = obj.getIndex();
		}
		if (sel instanceof AddressMiddleGroup) {
			AddressMiddleGroup obj = (AddressMiddleGroup) sel;
			sysID = obj.getParent().getParent().getSysID();
			layoutString = obj.getParent().getParent().getLayoutString();
			main = obj.getParent().getIndex();
			middle = obj.getIndex();
		}

		// in 2-layer mode the spinner value holds middle group and sub address
		if (layoutString.equals(AddressWorld.LAYOUT_2_LAYER)) {
			// Bits 8 to 10 of the spinner value give middle and the low byte gives sub: spinner
			// 1300 (0x514) gives middle 5 and sub 20.
			middle = (sub & 0x700) >>> 8;
			sub = sub & 0xFF;
		}

		// A missing part, a taken slot or the address 0/0/0 each set ERROR_ADDRESS.
		if (sysID == -1 || main == -1 || middle == -1) {
			setError(ERROR_ADDRESS, true);
		} else {
			// Looks the slot up by index through world, main group and middle group; a non-null
			// entry means the address is already taken.
			if (model.get(sysID).getChildren()[main]
					.getChildren()[middle].get(sub) != null){
				setError(ERROR_ADDRESS, true);
			} else if (main == 0 && middle == 0 && sub == 0){
				setError(ERROR_ADDRESS, true);
			} else {
				setError(ERROR_ADDRESS, false);
			}
		}

		textSysID.setText(Integer.toString(sysID));
		if (layoutString.equals(AddressWorld.LAYOUT_2_LAYER)) {
			// 2047 is 11 bits: three for middle and eight for sub.
			spinnerSub.setMaximum(2047);
			// Middle and sub are recombined; the text shows main and the raw spinner value, e.g.
			// 3/1300.
			textAddress.setText(getAddressString(sysID, main, (middle << 8)
					| sub));
		} else if (layoutString.equals(AddressWorld.LAYOUT_3_LAYER)) {
			spinnerSub.setMaximum(255);
			textAddress.setText(getAddressString(sysID, main, middle, sub));
		}
	}

	private String getAddressString(int sysID, int main, int middle, int sub) {
		// Unknown parts show as ??, e.g. main and middle at -1 with spinner 7 give ??/??/7.
		return (main == -1 ? "??" : main) + "/"
				+ (middle == -1 ? "??" : middle) + "/"
				+ spinnerSub.getSelection();
	}

	private String getAddressString(int sysID, int main, int sub) {
		return (main == -1 ? "??" : main) + "/" + spinnerSub.getSelection();
	}

	/**
	 * The getters return values from the last updateAddressLabel run; before any run they are -1,
	 * -1, -1 and 0.
	 */
	public int getSysID() {
		return sysID;
	}

	public int getMain() {
		return main;
	}

	public int getMiddle() {
		return middle;
	}

	public int getSub() {
		return sub;
	}

	/**
	 * Casts the combo's first selected element; the combo is read-only and starts on EIS_1.
	 */
	public EIS getEIS() {
		return (EIS) ((IStructuredSelection) comboEIS
				.getSelection()).getFirstElement();
	}

	public String getName() {
		return textName.getText();
	}
}
