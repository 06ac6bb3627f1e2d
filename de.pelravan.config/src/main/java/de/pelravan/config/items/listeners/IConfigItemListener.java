/*
 * Event bit flags and the listener contract; events combine by OR, and EVENT_ALL, with all 32 bits
 * set, covers any combination.
 */
package de.pelravan.config.items.listeners;

public interface IConfigItemListener
{
	public static final int EVENT_NONE		= 0 << 0;
	public static final int EVENT_INIT 		= 1 << 0;
	public static final int EVENT_MODIFIED 	= 1 << 1;
	public static final int EVENT_FOCUSLOST = 1 << 2;
	public static final int EVENT_ENABLED	= 1 << 4;
	public static final int EVENT_DISABLED	= 1 << 5;
	
	public static final int EVENT_ALL 		= 0xFFFFFFFF;
	
	public void controlEvent(int eventType, String newValue);
	public void handleEvent(String newValue);
}
