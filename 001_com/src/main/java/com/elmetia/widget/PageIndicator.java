/*
 * Sizes the view to fit every dot in one row and draws the dots centred. Any setter that can
 * change the size asks for a new measure, while setCurrentPage only redraws. Each dot takes the
 * larger width and the larger height of the two drawables, so both states fill the same slot.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the current page's dot uses the active
 * drawable and the others the inactive one.
 */
public class PageIndicator extends View {
    private int pageCount;
    private int currentPage;
    private int spacing;
    private Drawable activeDrawable;
    private Drawable inactiveDrawable;

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int count) {
        pageCount = count;
        // A current page past the new count falls back to the first; for example count 3 with page
        // 5 gives page 0.
        if (currentPage >= count) {
            currentPage = 0;
        }
        requestLayout();
        invalidate();
    }

    public void setIndicatorSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    public void setActiveDrawable(int res) {
        activeDrawable = getResources().getDrawable(res);
        requestLayout();
        invalidate();
    }

    public void setInactiveDrawable(int res) {
        inactiveDrawable = getResources().getDrawable(res);
        requestLayout();
        invalidate();
    }

    private int dotWidth() {
        return Math.max(width(activeDrawable), width(inactiveDrawable));
    }

    private int dotHeight() {
        return Math.max(height(activeDrawable), height(inactiveDrawable));
    }

    private static int width(Drawable d) {
        // Negative intrinsic sizes, which drawables without a size report, count as zero.
        return d == null ? 0 : Math.max(0, d.getIntrinsicWidth());
    }

    private static int height(Drawable d) {
        return d == null ? 0 : Math.max(0, d.getIntrinsicHeight());
    }

    private int contentWidth() {
        // For example 4 pages of 10-pixel dots with spacing 6 give 4 * 10 + 3 * 6 = 58.
        return pageCount <= 0 ? 0 : pageCount * dotWidth() + (pageCount - 1) * spacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = contentWidth() + getPaddingLeft() + getPaddingRight();
        int h = dotHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int dw = dotWidth();
        int dh = dotHeight();
        // Centring uses the whole view; for example width 100 and content 58 start the first dot
        // at 21.
        int left = (getWidth() - contentWidth()) / 2;
        int top = (getHeight() - dh) / 2;
        for (int i = 0; i < pageCount; i++) {
            Drawable d = i == currentPage ? activeDrawable : inactiveDrawable;
            if (d != null) {
                d.setBounds(left, top, left + dw, top + dh);
                d.draw(canvas);
            }
            // The slot advances even without a drawable, so the other dots keep their places.
            left += dw + spacing;
        }
    }
}
