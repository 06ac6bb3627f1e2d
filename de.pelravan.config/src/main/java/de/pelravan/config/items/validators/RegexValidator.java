/*
 * Checks values against the valueRegex child of its element and requires a whole-string match;
 * with no valueRegex, every value counts as valid.
 */
package de.pelravan.config.items.validators;

import org.dom4j.Element;

public class RegexValidator extends ItemValidator
{
	public static final String CLASS_VERSION = "1.0.0";
	
	private String regex;

	public RegexValidator(Element validatorElement)
	{
		super(validatorElement);
		
		this.regex = validatorElement.elementText("valueRegex");
	}

	@Override
	public boolean isValid(String value)
	{
		if (regex != null)
			return value.matches(regex);
		else
			return true;
	}
}
