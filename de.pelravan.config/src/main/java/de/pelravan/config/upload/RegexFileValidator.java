/*
 * Extends FileValidator, reusing its constructor to read each extension element's name attribute
 * and text, while overriding the content check with a fixed result.
 */
package de.pelravan.config.upload;

import java.io.InputStream;

import org.dom4j.Element;

public class RegexFileValidator extends FileValidator {
	public static final String CLASS_VERSION = "1.0.0";
	
	public RegexFileValidator(Element validatorElement) {
		super(validatorElement);
	}
	
	/**
	 * Lehnt derzeit jeden Inhalt ab.
	 */
	@Override
	public boolean validateContent(InputStream is) {
		return false;
	}
}
