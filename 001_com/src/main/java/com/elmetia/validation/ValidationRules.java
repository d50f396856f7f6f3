package com.elmetia.validation;

public class ValidationRules {
	private static final Rule REQUIRED = new Rule() {
		@Override
		public boolean isValid(String text) {
			// Null and "   " fail; " a " passes.
			return text != null && text.trim().length() > 0;
		}
	};

	/**
	 * Passes when the text holds more than whitespace.
	 */
	public static Rule requiredRule() {
		return REQUIRED;
	}
}
