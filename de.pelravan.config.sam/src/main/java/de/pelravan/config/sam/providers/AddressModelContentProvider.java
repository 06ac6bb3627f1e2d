/*
 * Feeds a JFace TreeViewer with an AddressModel's hierarchy: the model's worlds at the root, then
 * main groups, middle groups and address data. getChildren picks the level from the element's
 * class and filters groups through groups(), which drops groups without addresses unless empty
 * groups were requested. Addresses appear only when showAddresses is set. getParent walks the same
 * shape back up, and hasChildren simply calls getChildren, so both must stay consistent with it.
 */
package de.pelravan.config.sam.providers;

import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressMainGroup;
import de.pelravan.config.sam.model.AddressMiddleGroup;
import de.pelravan.config.sam.model.AddressModel;
import de.pelravan.config.sam.model.AddressWorld;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The tree of an AddressModel: worlds, main groups, middle groups and addresses. A 2-layer world
 * has no middle groups in the tree; its addresses hang under the main group.
 */
public class AddressModelContentProvider implements ITreeContentProvider {

	private boolean showAddresses;
	private boolean showEmptyGroups;

	/**
	 * @param showAddresses whether the addresses are shown
	 * @param showEmptyGroups whether groups without addresses are shown
	 */
	public AddressModelContentProvider(boolean showAddresses, boolean showEmptyGroups) {
		this.showAddresses = showAddresses;
		this.showEmptyGroups = showEmptyGroups;
	}

	public Object[] getElements(Object inputElement) {
		return ((AddressModel) inputElement).values().toArray();
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof AddressWorld)
			return groups(((AddressWorld) parentElement).getChildren());
		if (parentElement instanceof AddressMainGroup) {
			AddressMainGroup main = (AddressMainGroup) parentElement;
			// In a 2-layer world the middle groups are skipped and the main group's addresses are
			// returned directly, or nothing when addresses are hidden.
			if (main.getParent().is2Layer())
				return showAddresses ? main.getAddresses() : new Object[0];
			return groups(main.getChildren());
		}
		if (parentElement instanceof AddressMiddleGroup && showAddresses)
			return ((AddressMiddleGroup) parentElement).getChildren();
		return new Object[0];
	}

	private Object[] groups(Object[] groups) {
		ArrayList<Object> ret = new ArrayList<Object>();
		for (Object group : groups) {
			// Each element passed in must be a main or a middle group; anything else fails the
			// cast.
			int count = group instanceof AddressMainGroup ? ((AddressMainGroup) group).getAddressCount()
					: ((AddressMiddleGroup) group).getAddressCount();
			if (showEmptyGroups || count > 0)
				ret.add(group);
		}
		return ret.toArray();
	}

	public Object getParent(Object element) {
		if (element instanceof AddressData) {
			AddressData dp = (AddressData) element;
			if (dp.getParent() == null)
				return null;
			// The parent must match the level where getChildren placed the address, or the viewer
			// cannot expand down to it or reveal it.
			return dp.getWorld().is2Layer() ? dp.getMainGroup() : dp.getMiddleGroup();
		}
		if (element instanceof AddressMiddleGroup)
			return ((AddressMiddleGroup) element).getParent();
		if (element instanceof AddressMainGroup)
			return ((AddressMainGroup) element).getParent();
		return null;
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}
}
