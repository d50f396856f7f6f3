package com.elmetia.validation;

/**
 * Account names (nickname, email or phone number) hold no whitespace inside; spaces at the ends
 * are trimmed by the pages before sending.
 */
public class FormatRule implements Rule {
	private static final FormatRule INSTANCE = new FormatRule();

	public static FormatRule getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean isValid(String text) {
		// Null fails; " ab " passes after trimming, and "a b" fails.
		return text != null && !text.trim().matches(".*\\s.*");
	}
}
