package com.elmetia.validation;

/**
 * Passes when the text has min..max characters, both inclusive.
 */
public class LengthRule implements Rule {
	private final int min;
	private final int max;

	public LengthRule(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean isValid(String text) {
		// Counts chars, with null as 0, so null passes when min is 0.
		int length = text == null ? 0 : text.length();
		return length >= min && length <= max;
	}
}
