/*
 * Base for listeners attached to a config item: the constructor turns each event child of the
 * listener element into a bit via EVENTMAP and ORs them into a subscription mask, and controlEvent
 * passes a value on to the subclass's handleEvent only when all bits of the incoming event are in
 * that mask.
 */
package de.pelravan.config.items.listeners;

import de.pelravan.config.ConfigController;
import de.pelravan.config.items.AbstractConfigItemBasic;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public abstract class AbstractConfigItemListener implements IConfigItemListener
{
	private static final Logger logger = Logger.getLogger(AbstractConfigItemListener.class);
	public static final HashMap<String, Integer> EVENTMAP = new HashMap<String, Integer>();
	static
	{
		EVENTMAP.put("onInit", EVENT_INIT);
		EVENTMAP.put("onModification", EVENT_MODIFIED);
		EVENTMAP.put("onFocusLost", EVENT_FOCUSLOST);
		EVENTMAP.put("onAll", EVENT_ALL);
	}
	
	private int events = EVENT_NONE;
	
	protected Element listenerElement;
	protected ConfigController controller;
	protected AbstractConfigItemBasic owner;
	
	public AbstractConfigItemListener(Element listenerElement, AbstractConfigItemBasic owner,
			ConfigController controller)
	{
		this.listenerElement = listenerElement;
		this.owner = owner;
		this.controller = controller;
		
		for (Element eventElement : listenerElement.elements("event"))
		{
			// Event names not in EVENTMAP add EVENT_NONE, that is, nothing.
			events |= EVENTMAP.getOrDefault(eventElement.getText(), EVENT_NONE);
		}
	}

	public void controlEvent(int eventType, String newValue)
	{
		logger.info("GOT EVENT " + eventType + " CURRENT MAP " + this.events);
		
		// handle only if every bit of the event type is subscribed
		if ((eventType & this.events) == eventType)
		{
			this.handleEvent(newValue);
		}
	}

	public abstract void handleEvent(String newValue);
}
