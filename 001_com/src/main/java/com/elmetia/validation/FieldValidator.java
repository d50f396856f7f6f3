/*
 * Runs the rules in the order added and stops at the first failure; a field with no rules always
 * passes.
 */
package com.elmetia.validation;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * A form field and the rules its text must pass.
 */
public class FieldValidator {
	private final TextView view;
	private final ArrayList<Rule> rules = new ArrayList<Rule>();

	public FieldValidator(TextView view) {
		this.view = view;
	}

	public void addRule(Rule rule) {
		rules.add(rule);
	}

	public TextView getView() {
		return view;
	}

	public boolean isValid() {
		// The text is read on each call, so the result follows the current contents.
		String text = view.getText().toString();
		for (Rule rule : rules) {
			if (!rule.isValid(text)) {
				return false;
			}
		}
		return true;
	}
}
