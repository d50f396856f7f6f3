package com.elmetia.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the touched view while a finger is down, so buttons without a pressed state still show the
 * press. It never consumes the event, so clicks go on as usual.
 */
public class PressTouchListener implements View.OnTouchListener {
    private static final float PRESSED_ALPHA = 0.5f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Later events, including the UP that restores full alpha, reach this listener
                // only if the view consumes the DOWN, as a clickable view does.
                v.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture restores the alpha too.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
