package com.elmetia.validation;

public class RuleFactory {
	private static final Rule EMAIL = new Rule() {
		@Override
		public boolean isValid(String text) {
			return text != null && text.matches("^([a-zA-Z0-9_.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$");
		}
	};

	/**
	 * The same email pattern the account pages check on submit.
	 */
	public static Rule emailRule() {
		return EMAIL;
	}
}
