/*
 * Holds an ordered list of child nodes and resolves bracketed key paths through nested containers
 * down to items. Change tracking is recursive: a container reports a change if it or any
 * descendant changed, and clearing walks the whole subtree. Lookup by path returns null at the
 * first missing step, while creation by path builds any missing containers on the way.
 */
package de.pelravan.config.data.interfaces;

import de.pelravan.config.ConfigHelpers;
import de.pelravan.config.pools.ConfigDataPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a container for AbstractData objects in config files.
 * 
 * 
 */
public class DefaultDataContainer extends AbstractData {

    private ArrayList<AbstractData> dataList = new ArrayList<AbstractData>();

    public DefaultDataContainer(String name, DefaultDataContainer parent,
	    ConfigDataPool dataPool) {
	super(name, parent, dataPool);
    }

    public boolean dataChanged() {
	if (super.dataChanged())
	    return true;

	for (AbstractData data : dataList) {
	    if (data.dataChanged())
		return true;
	}

	return false;
    }

    public void unsetDataChanged() {
	super.unsetDataChanged();

	for (AbstractData data : dataList) {
	    data.unsetDataChanged();
	}
    }

    public DefaultDataItem getDataItem(final String key) {
	for (AbstractData data : dataList) {
	    // The first child with a matching name wins, and a container of the same name is skipped.
	    if (data.getName().equals(key) && data instanceof DefaultDataItem)
		return (DefaultDataItem) data;
	}

	return null;
    }

    public DefaultDataItem getDataItemByPath(final String keyPath) {
	if (keyPath == null)
	    return null;

	String[] parts = ConfigHelpers.getPath(keyPath);
	if (parts.length == 0)
	    return null;

	DefaultDataContainer cont = this;

	// Every segment except the last names a container, so "[eth0][address]" finds container "eth0"
	// and then item "address" inside it.
	for (int i = 0; i < parts.length - 1; i++) {
	    if ((cont = cont.getDataContainer(parts[i])) == null)
		return null;
	}

	return cont.getDataItem(parts[parts.length - 1]);
    }

    public DefaultDataItem createDataItemByPath(final String keyPath,
	    final String value) {
	String[] parts = ConfigHelpers.getPath(keyPath);

	DefaultDataContainer cont = this;
	DefaultDataContainer temp;

	for (int i = 0; i < parts.length - 1; i++) {
	    if ((temp = cont.getDataContainer(parts[i])) != null) {
		cont = temp;
	    } else {
		temp = new DefaultDataContainer(parts[i], cont, dataPool);
		// New containers and the new item are flagged as changed, so the next write reports them.
		temp.setDataChanged();
		cont.addData(temp);
		cont = temp;
	    }
	}

	// The item is added even if one with the same name already exists, which leaves two entries
	// under that key.
	DefaultDataItem item = new DefaultDataItem(parts[parts.length - 1],
		value, cont, dataPool);
	item.setDataChanged();
	cont.addData(item);

	return item;
    }

    public void removeChild(AbstractData data) {
	// Removing a child marks this container as changed.
	setDataChanged();
	dataList.remove(data);
    }

    public DefaultDataContainer getDataContainer(final String key) {
	for (AbstractData data : dataList) {
	    if (data.getName().equals(key)
		    && data instanceof DefaultDataContainer)
		return (DefaultDataContainer) data;
	}

	return null;
    }

    public List<AbstractData> getDataList() {
	return dataList;
    }

    public void addData(AbstractData data) {
	dataList.add(data);
    }
}
