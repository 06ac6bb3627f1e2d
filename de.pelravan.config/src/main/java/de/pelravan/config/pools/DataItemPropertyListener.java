/*
 * receives a data item's property change, named by one of the four constants, from
 * ConfigDataPool.firePropertyChanged.
 */
package de.pelravan.config.pools;

import de.pelravan.config.data.interfaces.DefaultDataItem;

public interface DataItemPropertyListener {

	public static final int PROPERTY_VALUE = 0;
	public static final int PROPERTY_VISIBLE = 1;
	public static final int PROPERTY_ENABLED = 2;
	public static final int PROPERTY_ERROR = 3;

	public void propertyChanged(int property, DefaultDataItem dataItem);

}
