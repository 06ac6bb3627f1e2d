package de.pelravan.config.data.interfaces;

import de.pelravan.config.pools.ConfigDataPool;

/**
 * Represents a comment or comment-only line of text in a config file.
 * 
 * 
 */
public class DefaultComment extends AbstractData {

    /**
     * The name holds the whole comment line text.
     */
    public DefaultComment(String name, DefaultDataContainer parent,
	    ConfigDataPool dataPool) {
	super(name, parent, dataPool);
    }

    /**
     * Comments never count as changes, so they never mark a tree changed.
     */
    public boolean dataChanged() {
	return false;
    }

    public void unsetDataChanged() {
    }
}
