package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery of slides. With a positive animation factor, slides shrink the further they are from
 * the centre (factor 0.5 draws a slide one gallery width away at half size); zero or a negative
 * factor draws every slide at full size.
 */
@SuppressWarnings("deprecation")
public class YoGallery extends Gallery {
    private float animationFactor;

    public YoGallery(Context context) {
        super(context);
    }

    public YoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationFactor(float factor) {
        animationFactor = factor;
        // Gallery asks for child transformations only when they are enabled, so a factor of zero
        // or below turns scaling off entirely.
        setStaticTransformationsEnabled(factor > 0);
        invalidate();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // The width is 0 before layout, and the distance below divides by it.
        if (animationFactor <= 0 || getWidth() == 0) {
            return false;
        }
        float center = getWidth() / 2f;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        // The distance is capped at one gallery width. For example, with width 400 and a child
        // centre at 300, |300 - 200| / 400 = 0.25.
        float distance = Math.min(1f, Math.abs(childCenter - center) / getWidth());
        // With factor 0.5 that gives a scale of 0.875. A factor above 1 can reach 0, and the scale
        // is clamped so it never goes negative.
        float scale = Math.max(0f, 1f - animationFactor * distance);
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        // Scaling about the child's own centre makes it shrink in place.
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }
}
