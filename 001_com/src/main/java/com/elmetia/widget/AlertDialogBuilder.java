/*
 * Wraps a plain Dialog whose whole content is one inflated layout: the constructor hides the four
 * known parts, and each setter fills one in and makes it visible again, so only the parts set
 * before show() appear. Setters return the builder for chaining, and show() displays the same
 * Dialog instance the builder has been changing.
 */
package com.elmetia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Builds a dialog from a layout that holds a title (@android:id/title), a message
 * (@android:id/message), a positive button (@android:id/button1) and a negative button
 * (@android:id/button2). Parts that are not set stay hidden; a button press calls its listener
 * and closes the dialog.
 */
public class AlertDialogBuilder {
    private final Context context;
    private final Dialog dialog;
    private final View content;

    /**
     * The layout is inflated without a parent and the window's title bar is turned off, so the
     * layout's own title view is the only title shown.
     */
    public AlertDialogBuilder(Context context, int layoutRes) {
        this.context = context;
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = LayoutInflater.from(context).inflate(layoutRes, null);
        // Parts missing from the layout are skipped here, as hide() checks for null.
        hide(android.R.id.title);
        hide(android.R.id.message);
        hide(android.R.id.button1);
        hide(android.R.id.button2);
        dialog.setContentView(content);
    }

    public AlertDialogBuilder setTitle(String title) {
        setText(android.R.id.title, title);
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        setText(android.R.id.message, message);
        return this;
    }

    /**
     * Resolves the string resource through the context, then takes the same path as the String
     * overload.
     */
    public AlertDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(android.R.id.button1, text, DialogInterface.BUTTON_POSITIVE, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(android.R.id.button2, text, DialogInterface.BUTTON_NEGATIVE, listener);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    private void hide(int id) {
        View v = content.findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by title, message and buttons: a part becomes visible only when it is given text,
     * which is how an unset part stays GONE.
     */
    private TextView setText(int id, String text) {
        TextView v = (TextView) content.findViewById(id);
        v.setText(text);
        v.setVisibility(View.VISIBLE);
        return v;
    }

    /**
     * The DialogInterface constant in which goes to the listener, so one listener can tell the two
     * buttons apart; the dialog is dismissed after the listener runs, and also when no listener
     * was given.
     */
    private void setButton(int id, String text, final int which, final DialogInterface.OnClickListener listener) {
        setText(id, text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            }
        });
    }
}
