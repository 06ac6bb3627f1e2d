/*
 * A leaf node holding a string value plus enabled and error state. The setters for value, enabled
 * state and error message notify listeners through the shared pool, each under its own property
 * constant.
 */
package de.pelravan.config.data.interfaces;

import de.pelravan.config.pools.ConfigDataPool;
import de.pelravan.config.pools.DataItemPropertyListener;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Represents an item (line of data) in a config file.
 * 
 * 
 */
public class DefaultDataItem extends AbstractData {
    private final static Logger logger = Logger.getLogger(DefaultDataItem.class);

    private String path;
    private String value;
    private boolean enabled = true;
    private String errorMsg = "";
    private boolean loadingSuccessful = true;

    public DefaultDataItem(String name, String value,
	    DefaultDataContainer parent, ConfigDataPool dataPool) {
	super(name, parent, dataPool);

	// The path is computed once, from the parent chain at construction, and later setName or
	// setParent calls don't change it. An item "dhcp" under container "eth0" under a model named
	// "interfaces" gets "[interfaces][eth0][dhcp]", because the model's own name is included.
	path = buildPath();
	this.value = value;
    }

    public boolean loadingSuccessful() {
	return loadingSuccessful;
    }

    public void setLoadingSuccessful(boolean loadingSuccessful) {
	this.loadingSuccessful = loadingSuccessful;
    }

    private String buildPath() {
	ArrayList<String> reversePath = new ArrayList<String>();
	AbstractData data = this;

	do {
	    reversePath.add(data.getName());
	} while ((data = data.getParent()) != null);

	StringBuffer path = new StringBuffer();

	for (int i = reversePath.size() - 1; i >= 0; i--) {
	    path.append("[");
	    path.append(reversePath.get(i));
	    path.append("]");
	}

	return path.toString();
    }

    public String getValue() {
	// Reading the value clears the commented flag, so a model written after a read emits this item
	// as active.
	setCommented(false);
	return value;
    }

    public Boolean getValueAsBoolean() {
	setCommented(false);
	return Boolean.parseBoolean(getValue());
    }

    public void setValue(final String value,
	    final Boolean firePropertyChangedEvent) {
	logger.info("setting value...");
	if (!this.value.equals(value))
	    setDataChanged();

	this.value = value;
	// The changed flag is never cleared here, so once it is set, later calls with an unchanged
	// value still fire the event.
	if (dataChanged() && firePropertyChangedEvent)
	    dataPool.firePropertyChanged(DataItemPropertyListener.PROPERTY_VALUE, this);
    }

    public String getPath() {
	return this.path;
    }

    public void setValue(Boolean value,
	    final Boolean firePropertyChangedEvent) {
	setValue(Boolean.toString(value), firePropertyChangedEvent);
    }

    public void setEnabled(boolean enabled) {
	// XOR is true only when the new state differs, so repeated enable() calls fire just once.
	boolean hasChanged = this.enabled ^ enabled;
	this.enabled = enabled;

	if (hasChanged)
	    dataPool.firePropertyChanged(DataItemPropertyListener.PROPERTY_ENABLED, this);
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void enable() {
	setEnabled(true);
    }

    public void disable() {
	setEnabled(false);
    }

    public void setErrorMessage(final String message) {
	boolean hasChanged = !(errorMsg.equals(message));
	this.errorMsg = message;

	if (hasChanged)
	    dataPool.firePropertyChanged(DataItemPropertyListener.PROPERTY_ERROR, this);
    }

    public String getErrorMessage() {
	return this.errorMsg;
    }
}
