/*
 * Produces the tree's text: a world shows its system ID and name, an address shows its group
 * address in its world's layout followed by its name, and any other node shows its TreeNode name.
 */
package de.pelravan.config.sam.providers;

import de.pelravan.config.sam.model.AddressData;
import de.pelravan.config.sam.model.AddressWorld;
import de.pelravan.config.sam.model.TreeNode;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the nodes of the address tree; an address shows in its world's layout, main/middle/sub
 * or main/sub.
 */
public class AddressModelLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof AddressWorld) {
			AddressWorld world = (AddressWorld) element;
			return "System ID " + world.getSysID() + ": " + world.getName();
		}
		if (element instanceof AddressData) {
			AddressData dp = (AddressData) element;
			if (dp.getWorld().is2Layer())
				return dp.getMain() + "/" + ((dp.getMiddle() << 8) | dp.getIndex()) + " " + dp.getName();
			return dp.getMain() + "/" + dp.getMiddle() + "/" + dp.getIndex() + " " + dp.getName();
		}
		return ((TreeNode<?, ?>) element).getName();
	}
}
