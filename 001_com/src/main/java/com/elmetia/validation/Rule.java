package com.elmetia.validation;

/**
 * One check on the text of a form field.
 */
public interface Rule {
	/**
	 * Implementations get the field's whole text; the ones here also accept null.
	 */
	boolean isValid(String text);
}
