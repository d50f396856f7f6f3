package com.elmetia.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A TextView in which each added link text is shown as a link wherever it occurs in the text;
 * a tap on one tells the listener which link text was tapped.
 */
public class KTLinkableTextView extends TextView {

    public interface OnLinkClickListener {
        void onLinkClick(View textView, String clickedText);
    }

    private final ArrayList<String> links = new ArrayList<String>();
    private OnLinkClickListener listener;

    public KTLinkableTextView(Context context) {
        super(context);
    }

    public KTLinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applies only to later setLinkableText calls.
     */
    public void addLink(String linkText) {
        links.add(linkText);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the text with every added link text in it made clickable.
     */
    public void setLinkableText(String text) {
        SpannableString spannable = new SpannableString(text);
        for (final String link : links) {
            // Every non-overlapping occurrence, searching on from the end of the previous match;
            // e.g. the link "ab" in "abab ab" gets three spans.
            int start = text.indexOf(link);
            // An empty link text is skipped, as indexOf would find it again at the same place
            // forever.
            while (start >= 0 && link.length() > 0) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The listener is read at tap time, so one set after the text still gets
                        // the taps.
                        if (listener != null) {
                            listener.onLinkClick(KTLinkableTextView.this, link);
                        }
                    }
                }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(link, start + link.length());
            }
        }
        setText(spannable);
        // Without LinkMovementMethod the spans receive no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
