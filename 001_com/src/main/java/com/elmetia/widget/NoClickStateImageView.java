package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that does not take the pressed state from its parent, so an image inside a
 * clickable row does not light up when the row is pressed. A press on the image itself still shows.
 */
public class NoClickStateImageView extends ImageView {

    public NoClickStateImageView(Context context) {
        super(context);
    }

    public NoClickStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A press handed down from the parent is ignored. Unpressing always goes through, so the
        // image cannot stay pressed.
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
