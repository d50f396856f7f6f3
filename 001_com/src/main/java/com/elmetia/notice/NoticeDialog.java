package com.elmetia.notice;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.elmetia.widget.PageView;

/**
 * The dialog the notice pages show in; only its buttons close it.
 */
public class NoticeDialog extends Dialog {
	private final PageView contentView;

	public NoticeDialog(Context context, PageView contentView) {
		super(context);
		this.contentView = contentView;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches are ignored, so only the buttons close it.
		setCancelable(false);
	}

	/**
	 * Closes the dialog and destroys the pages in it.
	 */
	public void dismiss(Context context) {
		// The pages are destroyed first; calling the plain dismiss() leaves them alive.
		contentView.destroy(context);
		dismiss();
	}
}
