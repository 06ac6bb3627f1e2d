package de.pelravan.config.upload;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Element;

/**
 * Die FileValidator Klasse haelt die erlaubten Extensions samt ihren Namen und bietet
 * die Moeglichkeit, den Dateiinhalt des uebergebenen Streams zu pruefen.
 * Die Basisimplementierung akzeptiert jeden Inhalt.
 */
public class FileValidator {
	/**
	 * Hier speichern wir die Namen der Filter.
	 */
	private String[] names;
	/**
	 * In diesem Array speichern wir die Extension, auf die geprueft werden soll.
	 */
	private String[] extensions;
	
	/**
	 * Konstruktor fuer dieses Objekt. Erhaelt eine von dom4j geparste Element-Instanz und liest die
	 * extensions auf die geprueft werden soll aus.
	 * 
	 * @param validatorElement Wurzelelement der Extension
	 */
	public FileValidator(Element validatorElement) {
		// Only direct children named extension are read; without any, both arrays stay empty.
		List<Element> extList = validatorElement.elements("extension");
		
		this.names = new String[extList.size()];
		this.extensions = new String[extList.size()];
		
		// Index i in names and extensions refers to the same element, so both arrays always have
		// equal length.
		for(int i = 0;i<extList.size();i++) {
			// A missing name attribute leaves null at this position.
			this.names[i] = extList.get(i).attributeValue("name");
			// The element text is taken as is, without trimming.
			this.extensions[i] = extList.get(i).getText();
		}
	}
	
	/**
	 * getter fuer die Namen
	 * 
	 * @return Liste an Namen fuer Extensions
	 */
	public String[] getNames() {
		return this.names;
	}
	/**
	 * getter fuer die extensions
	 * 
	 * @return Liste an Extensions
	 */
	public String[] getExtensions() {
		return this.extensions;
	}
	
	/**
	 * Dieses Methode bietet die Moeglichkeit, eine abgeleitete Klasse, die den Inhalt eines uebergebenen
	 * Stream anhand verschiedener Abgleiche zu der gewuenschten Datei checkt. Das wäre etwa ein Abgleich mit Regulaeren Ausdruecken
	 * aber auch diverse andere Leckerchen koennten hier Anwendung finden. Denkbar waere auch sich keine Datei anzusehen, und den Filter
	 * nur ueber den Dateityp durchzufuehren
	 * 
	 * @param is InputStream der zum validieren genutzt werden sollte
	 * @return die Methode muss sagen, ob sie mit dem Dateiformat einverstanden ist oder nicht
	 */
	public boolean validateContent(InputStream is) {
		// The stream is never read here, so any content passes.
		return true;
	}
}
