/*
 * Base node of the parsed config tree, holding a name, a link to the parent container, a commented
 * flag and an unsaved-changes flag. Containers, items and comments extend it. Every node of one
 * tree is given the same ConfigDataPool, which items use to fire property events.
 */
package de.pelravan.config.data.interfaces;

import de.pelravan.config.pools.ConfigDataPool;

import org.apache.log4j.Logger;

public abstract class AbstractData {
	private final static Logger logger = Logger.getLogger(AbstractData.class);

	private String name;
	private DefaultDataContainer parent;
	private boolean comment;

	/**
	 * Indicates whether there are changes.
	 * 
	 * This must be set to true if there are unsaved changes.
	 */
	private boolean dataChanged = false;

	protected ConfigDataPool dataPool;

	public AbstractData(String name, DefaultDataContainer parent,
			ConfigDataPool dataPool) {
		this.name = name;
		this.parent = parent;
		this.dataPool = dataPool;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public DefaultDataContainer getParent() {
		return parent;
	}

	public void setParent(DefaultDataContainer parent) {
		this.parent = parent;
	}

	public void setCommented(boolean comment) {
		this.comment = comment;
	}

	public boolean isComment() {
		return comment;
	}

	/**
	 * Containers override this to also report changes in their children, and comments override it
	 * to always report false.
	 */
	public boolean dataChanged() {
		logger.info("asking dataChanged");
		return this.dataChanged;
	}

	public void setDataChanged() {
		logger.info("setting dataChanged");
		this.dataChanged = true;
	}

	public void unsetDataChanged() {
		logger.info("unsetting dataChanged");
		this.dataChanged = false;
	}
}
