/*
 * Registers itself as the text watcher of every added field, and on each edit re-runs all fields'
 * rules to set the submit view's enabled state. Fields must be added before bind, because bind and
 * stop only walk the list as it stands.
 */
package com.elmetia.validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;

/**
 * Enables the submit view only while every field passes its rules, checked again on each edit
 * between bind() and stop().
 */
public class FormValidator implements TextWatcher {
	private final View submit;
	private final ArrayList<FieldValidator> fields = new ArrayList<FieldValidator>();

	public FormValidator(View submit) {
		this.submit = submit;
	}

	public void addField(FieldValidator field) {
		fields.add(field);
	}

	public void bind() {
		for (FieldValidator field : fields) {
			field.getView().addTextChangedListener(this);
		}
		// Checked once at bind, so the button starts in the right state before any edit.
		refresh();
	}

	public void stop() {
		for (FieldValidator field : fields) {
			field.getView().removeTextChangedListener(this);
		}
	}

	private void refresh() {
		boolean valid = true;
		for (FieldValidator field : fields) {
			// Uses &= instead of stopping early, so every field is checked each time.
			valid &= field.isValid();
		}
		submit.setEnabled(valid);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		refresh();
	}
}
