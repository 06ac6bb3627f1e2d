/*
 * Shows the child containers of one data-pool container whose names match a configured pattern, as
 * a single-selection list with Add, Edit and Delete buttons. Each entry wraps a child in an
 * EnumContainer, which displays its label item's value or, failing that, its formatted index. Add
 * and Edit open a ConfigDialog over this item's configItem elements, and Add attaches the new
 * child only after OK. loadDataFromPool sets maxIndex from the existing names, so it has to run
 * before entries are added. With reindex on, load and save rename children to consecutive
 * formatted indexes.
 */
package de.pelravan.config.items;

import de.pelravan.config.ConfigController;
import de.pelravan.config.data.interfaces.AbstractData;
import de.pelravan.config.data.interfaces.DefaultDataContainer;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.items.dialogs.ConfigDialog;
import de.pelravan.config.pools.DataItemPropertyListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EnumItemList extends AbstractConfigItemBasic {

	private static final Logger logger = Logger.getLogger(EnumItemList.class);

	public static final String CLASS_VERSION = "1.0.0";

	private ListViewer listViewer;
	private Button btnAdd;
	private Button btnEdit;
	private Button btnDelete;

	/**
	 * Its first capture group must hold the decimal index, since loadDataFromPool parses group(1)
	 * with Integer.parseInt; a non-numeric group throws NumberFormatException.
	 */
	private Pattern containerPattern;
	/**
	 * Turns an index into a child container name, e.g. with format "000" index 7 becomes "007".
	 */
	private DecimalFormat containerFormat;
	/**
	 * The constructor always overwrites this default; Boolean.parseBoolean yields false for a
	 * missing reindex text or anything but "true".
	 */
	private boolean containerReindex = true;
	private String labelPath;

	private DefaultDataContainer container;

	private ArrayList<EnumContainer> enumItems = new ArrayList<EnumContainer>();

	/**
	 * Next index for a new child. It starts at 0 and is only raised by loadDataFromPool and
	 * addItem, so deleting entries does not lower it.
	 */
	private int maxIndex;

	public EnumItemList(Composite parent, final Element enumItem, final ConfigController controller) {
		super(parent, SWT.NONE, enumItem, controller);

		String path = enumItem.element("editor").elementText("path");
		Element containerElement = enumItem.element("container");
		containerPattern = Pattern.compile(containerElement.elementText("pattern"));
		containerFormat = new DecimalFormat(containerElement.elementText("format"));
		containerReindex = Boolean.parseBoolean(containerElement.elementText("reindex"));
		labelPath = containerElement.elementText("label");
		container = controller.getDataPool().getDataContainer(path);

		// The empty label takes one cell of the parent's grid before the area, which spans three
		// columns.
		new Label(parent, SWT.NONE);
		Composite area = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		area.setLayoutData(gd);
		area.setLayout(new GridLayout(2, false));

		listViewer = new ListViewer(area, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spanning three rows lets the three buttons stack in the second column beside the list.
		gd.verticalSpan = 3;
		listViewer.getList().setLayoutData(gd);

		btnAdd = new Button(area, SWT.PUSH | SWT.FLAT);
		btnAdd.setText("Add...");
		btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		btnEdit = new Button(area, SWT.PUSH | SWT.FLAT);
		btnEdit.setText("Edit...");
		btnEdit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		btnDelete = new Button(area, SWT.PUSH | SWT.FLAT);
		btnDelete.setText("Delete...");
		btnDelete.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		btnAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addItem();
			}
		});
		
		btnEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editCurrentItem();
			}
		});
		
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteCurrentItem();
			}
		});

		listViewer.setContentProvider(new ArrayContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element.toString();
			}
		});

		// The enumItems list itself is the input, and later changes call both the list and the
		// viewer's add/remove, so the two must be kept in step.
		listViewer.setInput(enumItems);
	}

	/**
	 * Renames each child to its list position, e.g. children named 002 and 005 with format 000
	 * become 000 and 001.
	 */
	private void reindex() {
		for(int i = 0; i < enumItems.size(); i++) {
			enumItems.get(i).setIndex(i);
		}
	}

	private void addItem() {
		// The new container starts detached and holds every configItem path, set to its default or
		// "". It joins the pool only when the dialog returns Window.OK, so Cancel leaves the pool
		// untouched.
		DefaultDataContainer toAdd = new DefaultDataContainer("newChild", null, controller.getDataPool());
		List<Element> configItems = itemElement.elements("configItem");
		for(Element item : configItems) {
			String path = item.element("editor").elementText("path");
			String value = item.element("editor").elementText("default");
			toAdd.createDataItemByPath(path, value != null ? value : "");
		}
		ConfigDialog cd = new ConfigDialog(configItems, toAdd, controller, listViewer.getList().getShell());
		if(cd.open() == Window.OK) {
			// The child is both added to the pool container and given it as parent;
			// deleteCurrentItem undoes both.
			container.addData(toAdd);
			toAdd.setParent(container);
			// Name and index take the current maxIndex, and the post-increment reserves the next,
			// e.g. maxIndex 4 with format 000 names the child 004 and leaves maxIndex at 5.
			int index = maxIndex;
			String name = containerFormat.format(maxIndex++);
			toAdd.setName(name);
			EnumContainer newContainer = new EnumContainer(index, toAdd, labelPath);
			enumItems.add(newContainer);
			listViewer.add(newContainer);
		}
	}
	
	private void editCurrentItem() {
		ISelection selection = listViewer.getSelection();
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) selection;
			// With SWT.SINGLE at most one entry is selected; getFirstElement yields null when none
			// is, which the check below covers.
			EnumContainer cont = (EnumContainer) iss.getFirstElement();
			if(cont != null) {
				List<Element> configItems = itemElement.elements("configItem");
				ConfigDialog cd = new ConfigDialog(configItems, cont.container, controller, listViewer.getList().getShell());
				if(cd.open() == Window.OK) {
					// ConfigDialog saves its items itself on OK; refresh(true) re-reads the labels
					// so an edited label value shows.
					listViewer.refresh(true);
				}
			}
		}
	}
	
	private void deleteCurrentItem() {
		ISelection selection = listViewer.getSelection();
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) selection;
			EnumContainer cont = (EnumContainer) iss.getFirstElement();
			if(cont != null) {
				// Detaches the child from both sides before dropping the entry from the list and
				// the viewer.
				container.removeChild(cont.container);
				cont.container.setParent(null);
				enumItems.remove(cont);
				listViewer.remove(cont);
			}
		}
	}

	@Override
	public void loadDataFromPool() {
		System.err.println("loadDataFromPool EnumItem");
		// Only DefaultDataContainer children whose whole name matches the pattern become entries,
		// in data-list order; other children are skipped.
		for(AbstractData data : container.getDataList()) {
			if(data instanceof DefaultDataContainer) {
				Matcher m = containerPattern.matcher(data.getName());
				if(m.matches()) {
					int index = Integer.parseInt(m.group(1));
					// maxIndex holds the next free index for new entries
					if(index >= maxIndex) maxIndex = index + 1;
					EnumContainer cont = new EnumContainer(index, (DefaultDataContainer) data, labelPath);
					enumItems.add(cont);
					listViewer.add(cont);
					logger.info("found " + data.getName());
				}
			}
		}
		// Reindexing renames the loaded children 0, 1, 2 and so on in load order.
		if(containerReindex) {
			reindex();	
		}
		if(enumItems.size() > 0) {
			listViewer.getList().select(0);
		}
	}

	@Override
	public void saveDataToPool() {
		logger.info("saveDataToPool EnumItem");
		// Saving only renames children by position; entry values are written by ConfigDialog when
		// it closes with OK.
		if(containerReindex) {
			reindex();
		}
	}

	@Override
	protected void enabledChanged(boolean enabled) { }

	@Override
	protected void valueChanged(String value) { }

	/**
	 * Inner class, so it uses the outer controller and containerFormat.
	 */
	class EnumContainer {
		private int index;
		private DefaultDataContainer container;
		private DefaultDataItem labelItem;

		public EnumContainer(int index, DefaultDataContainer container, String labelPath) {
			this.index = index;
			this.container = container;
			// When labelItem is null, toString falls back to the formatted index.
			this.labelItem = container.getDataItemByPath(labelPath);

			// Each entry registers its own listener on the pool. It only logs when its label item
			// changes and does not refresh the viewer.
			controller.getDataPool().addDataItemPropertyListener(new DataItemPropertyListener() {
				@Override
				public void propertyChanged(int property, DefaultDataItem dataItem) {
					if(dataItem.equals(labelItem)) {
						logger.info("labelChanged");
					}
				}
			});
		}

		public void setIndex(int index) {
			this.index = index;
			// Keeps the container name tied to the index, so reindex renames the data as well.
			container.setName(containerFormat.format(index));
		}

		@Override
		public String toString() {
			if(labelItem != null) {
				return labelItem.getValue();
			} else {
				return containerFormat.format(index);
			}
		}
	}

}
