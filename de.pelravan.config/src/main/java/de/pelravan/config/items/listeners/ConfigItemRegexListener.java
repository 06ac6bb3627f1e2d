/*
 * Runs actions depending on whether an item's new value matches regular expressions read from XML.
 * For each trigger element, the constructor builds an onTrue and an onFalse array of
 * InvocationAction from their action children; each action holds an invoke element and the object
 * keys it applies to. When the base class forwards an event, handleEvent tests the value against
 * every trigger, and invokeActions looks each key up in the controller's data pool and passes the
 * invoke element and the found item to ConfigHelpers.invoke.
 */
package de.pelravan.config.items.listeners;

import de.pelravan.config.ConfigController;
import de.pelravan.config.ConfigHelpers;
import de.pelravan.config.data.interfaces.DefaultDataItem;
import de.pelravan.config.items.AbstractConfigItemBasic;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class ConfigItemRegexListener extends AbstractConfigItemListener
{
	private static final Logger logger = Logger.getLogger(ConfigItemRegexListener.class);
	public static final String CLASS_VERSION = "1.0.0";
	
	/**
	 * Keyed by the regex text, so a later trigger with the same regex replaces the earlier one,
	 * and HashMap iteration means triggers are not tested in document order.
	 */
	private HashMap<String, TriggerActions> triggerMap = new HashMap<String, TriggerActions>();

	public ConfigItemRegexListener(Element elementListener, AbstractConfigItemBasic owner,
			ConfigController controller)
	{
		super(elementListener, owner, controller);
		
		Element tempElement;
		for (Element elementTrigger : elementListener.elements("trigger"))
		{
			String triggerRegex = elementTrigger.elementText("regex");
			TriggerActions tempActions = new TriggerActions();
			
			// A missing onTrue or onFalse block leaves that field null, which invokeActions treats
			// as nothing to do.
			if ((tempElement = elementTrigger.element("onTrue")) != null)
			{
				List<Element> tempList = tempElement.elements("action");
				tempActions.onTrue = parseAction(tempList);
			}
			
			if ((tempElement = elementTrigger.element("onFalse")) != null)
			{
				List<Element> tempList = tempElement.elements("action");
				tempActions.onFalse = parseAction(tempList);
			}
			
			logger.info("adding trigger: " + triggerRegex);
			this.triggerMap.put(triggerRegex, tempActions);
		}
	}
	
	private InvocationAction[] parseAction(List<Element> actionList)
	{
		InvocationAction[] actions = new InvocationAction[actionList.size()];
		
		InvocationAction action;
		Element elementAction;
		Element invoke;
		List<Element> objectKeyElements;
		String[] objectKeys;
		for (int i = 0; i < actionList.size(); i++)
		{
			logger.info("parsing action");
			elementAction = actionList.get(i);
			invoke = elementAction.element("invoke");
			objectKeyElements = elementAction.elements("object");
			objectKeys = new String[objectKeyElements.size()];
			for (int keyIndex = 0; keyIndex < objectKeyElements.size(); keyIndex++)
			{
				objectKeys[keyIndex] = objectKeyElements.get(keyIndex).getText();
				logger.info("added objectKey: " + objectKeys[keyIndex]);
			}
			action = new InvocationAction(invoke, objectKeys);
			actions[i] = action;
		}		
		
		return actions;
	}

	@Override
	public void handleEvent(String newValue)
	{
		logger.info("got new Value: " + newValue);
		boolean match;
		for (String regex : this.triggerMap.keySet())
		{
			// String.matches requires the whole value to match, not just a part of it.
			match = newValue.matches(regex);
			logger.info((match? "value does match to " : "value does not match to ") + regex);
			
			if (match)
			{
				this.invokeActions(this.triggerMap.get(regex).onTrue);
			}
			else			
			{
				this.invokeActions(this.triggerMap.get(regex).onFalse);
			}
		}
	}
	
	private void invokeActions(InvocationAction[] actions)
	{
		if (actions == null)
			return;
		
		DefaultDataItem dataItem;
		for (InvocationAction action : actions)
		{
			// An action with several object keys applies the same invoke element to each item
			// found; keys with no data item are logged and skipped.
			for (String objectKey : action.objectKeys)
			{
				dataItem = controller.getDataPool().getDataItem(objectKey);
				if (dataItem != null)
				{
					ConfigHelpers.invoke(action.invoke, dataItem);
				}
				else
				{
					logger.warn("Object does not exist: " + objectKey);
				}
			}
		}
	}
	
	class TriggerActions
	{
		InvocationAction[] onTrue;
		InvocationAction[] onFalse;
	}
	
	class InvocationAction
	{
		private Element invoke;
		private String[] objectKeys;
		
		public InvocationAction(Element invoke, String[] objectKeys)
		{
			this.invoke = invoke;
			this.objectKeys = objectKeys;
		}
	}
}
