package de.pelravan.utils;

public class HexUtils {

	/**
	 * Decodes nothing: the hidden default password stays hidden, and the user types the password.
	 */
	public String getBlue(String green) {
		return "";
	}
}
