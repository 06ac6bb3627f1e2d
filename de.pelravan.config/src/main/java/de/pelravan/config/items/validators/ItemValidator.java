/*
 * Base for value validators built from an XML element; the errorMessage child text is read once
 * and is null when that child is absent.
 */
package de.pelravan.config.items.validators;

import org.dom4j.Element;

public abstract class ItemValidator
{
	protected Element validatorElement;
	private String errorMessage;
	
	public ItemValidator(Element validatorElement)
	{
		this.validatorElement = validatorElement;
		this.errorMessage = validatorElement.elementText("errorMessage");
	}

	public abstract boolean isValid(String value);

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
