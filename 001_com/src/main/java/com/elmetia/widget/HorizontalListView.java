/*
 * Keeps only the children that cover the view's width: firstPosition and firstLeft record which
 * adapter item is child 0 and where its left edge sits, and layout places or rebuilds children
 * from them. Scrolling, by drag or by a Scroller fling stepped once per animation frame, shifts
 * every child, fills gaps at either edge from the adapter, and clamps the row so it cannot pass
 * its first or last item. It then moves children that have left the view into per-type pools. Data
 * changes only set a flag; the next layout pass drops the children and binds them again.
 */
package com.elmetia.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A list that lays its items out left to right and scrolls sideways by drag or fling. Only the
 * items in view are built; those scrolled out are handed back to the adapter as convert views. A
 * tap on an item that does not handle the touch itself goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * True while a list is being dragged or flung; a tap then only stops the movement.
     */
    private static boolean scrolling;

    private ListAdapter adapter;
    /**
     * Adapter position of child 0; child i always shows position firstPosition + i.
     */
    private int firstPosition;
    /**
     * Left edge of child 0 in pixels, zero or negative while that child is partly scrolled off;
     * onLayout starts placing from here.
     */
    private int firstLeft;
    /**
     * Set by data changes, setAdapter and setSelection; tells the next onLayout to drop every
     * child and build again.
     */
    private boolean dataChanged;
    /**
     * Pools of detached item views indexed by adapter view type, handed out again as convert views
     * by obtainView.
     */
    private final ArrayList<LinkedList<View>> recycled = new ArrayList<LinkedList<View>>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * Scroller x already applied during a fling; each frame scrolls by the difference from it.
     */
    private int flingLastX;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the data; the children are rebuilt in the layout pass that requestLayout
            // brings.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data no longer tells where the old items were, so the list goes back to
            // its start.
            firstPosition = 0;
            firstLeft = 0;
            onChanged();
        }
    };

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // Each frame scrolls by how far the scroller advanced since the last one; for example
            // current x values 0, 35, 60 give steps of 35 and 25 pixels.
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                boolean moved = scrollItemsBy(x - flingLastX);
                flingLastX = x;
                // The fling bounds are unlimited, so the fling ends early when scrollItemsBy
                // reports that an end of the list stopped all movement.
                if (moved && !scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            scroller.forceFinished(true);
            scrolling = false;
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Drag and fling thresholds in pixels, scaled for the screen density.
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * The flag is static, so this changes it for every list at once.
     */
    public static void setScrolling(boolean value) {
        scrolling = value;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // The observer moves to the new adapter, so the old one no longer triggers layouts here.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Pooled views came from the old adapter and its view types, so none are kept.
        recycled.clear();
        firstPosition = 0;
        firstLeft = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at the position is the first one shown.
     */
    @Override
    public void setSelection(int position) {
        scroller.forceFinished(true);
        // Only negatives are raised here; a position past the end is lowered to the last item in
        // onLayout, once dataChanged has emptied the children.
        firstPosition = Math.max(0, position);
        firstLeft = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // With no children this gives firstPosition - 1.
        return firstPosition + getChildCount() - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Without a fixed height the list is as tall as its first item.
            View child = obtainView(0);
            measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The measured child goes into its pool, so the first layout can receive it back as a
            // convert view.
            recycle(0, child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // Under AT_MOST the height is capped at the given size; for example an item of 180
            // plus padding 20 under AT_MOST 150 gives 150.
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        if (dataChanged) {
            // Rebind every shown item: drop them and build again from the same place. They are not
            // reused, as the item at their positions may now be of another kind.
            removeAllViewsInLayout();
            dataChanged = false;
        } else {
            // Keep the items and only lay them out again at their current places.
            int x = firstLeft;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureItem(child, heightSpec());
                placeItem(child, x);
                x += child.getMeasuredWidth();
            }
        }
        int count = adapter.getCount();
        if (count == 0) {
            firstPosition = 0;
            firstLeft = 0;
            return;
        }
        if (getChildCount() == 0) {
            // After a data change the old first position may be past the end; for example count 3
            // and firstPosition 7 restart from position 2.
            firstPosition = Math.min(firstPosition, count - 1);
        }
        // Filling starts at firstLeft when all children were dropped, otherwise after the right
        // edge of the last kept child.
        fillRight(getChildCount() == 0 ? firstLeft : getChildAt(getChildCount() - 1).getRight());
        // Clamping comes before removeHidden, as it may add items at either end that must then be
        // checked.
        clampToEnds();
        removeHidden();
        if (getChildCount() > 0) {
            // Stores where child 0 ended up, so the next layout without a data change places the
            // row at the same spot.
            firstLeft = getChildAt(0).getLeft();
        }
        invalidate();
    }

    private int heightSpec() {
        // Inner height without padding, kept at least zero, given to items as an exact size.
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY);
    }

    private void measureItem(View child, int parentHeightSpec) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(lp);
        }
        // A positive width is exact; WRAP_CONTENT, MATCH_PARENT and zero all let the item pick its
        // own width, as the row has no width to share out.
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        // A positive height is exact; WRAP_CONTENT, or any height while the list's own height is
        // unknown, becomes AT_MOST the list height (UNSPECIFIED when unknown); otherwise the item
        // gets the list's exact spec. For example a WRAP_CONTENT item in a list of inner height
        // 200 gets AT_MOST 200.
        if (lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp.height == LayoutParams.WRAP_CONTENT
                || MeasureSpec.getMode(parentHeightSpec) == MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightSpec),
                    MeasureSpec.getMode(parentHeightSpec) == MeasureSpec.UNSPECIFIED
                            ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        } else {
            heightSpec = parentHeightSpec;
        }
        child.measure(widthSpec, heightSpec);
    }

    private void placeItem(View child, int x) {
        // x is the left edge in this view's coordinates; items sit at the top padding with their
        // measured size.
        int top = getPaddingTop();
        child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convert = null;
        // A view type outside the pool list, or an empty pool, passes null, so the adapter builds
        // a new view.
        if (type >= 0 && type < recycled.size() && !recycled.get(type).isEmpty()) {
            convert = recycled.get(type).removeFirst();
        }
        return adapter.getView(position, convert, this);
    }

    private void recycle(int position, View child) {
        int type = adapter.getItemViewType(position);
        // Views of negative type are never pooled; they are just dropped.
        if (type < 0) {
            return;
        }
        // Grows the pool list to cover every type the adapter reports and this type as well; for
        // example 2 reported types and type 3 yield four pools.
        while (recycled.size() < adapter.getViewTypeCount() || recycled.size() <= type) {
            recycled.add(new LinkedList<View>());
        }
        recycled.get(type).add(child);
    }

    private View addItem(int position, int index) {
        View child = obtainView(position);
        LayoutParams lp = child.getLayoutParams();
        // A view without params gets the default here; addViewInLayout attaches it without asking
        // for another layout.
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, lp, true);
        measureItem(child, heightSpec());
        return child;
    }

    /** Adds items after the last one until the right edge is covered or the items run out. */
    private void fillRight(int right) {
        // Next position after the last child.
        int position = firstPosition + getChildCount();
        while (right < getWidth() && position < adapter.getCount()) {
            View child = addItem(position, -1);
            placeItem(child, right);
            right += child.getMeasuredWidth();
            position++;
        }
    }

    /** Adds items before the first one until the left edge is covered or the start is reached. */
    private void fillLeft(int left) {
        // firstPosition is lowered before each insert at index 0, so child 0 keeps matching
        // firstPosition.
        while (left > 0 && firstPosition > 0) {
            firstPosition--;
            View child = addItem(firstPosition, 0);
            left -= child.getMeasuredWidth();
            placeItem(child, left);
        }
    }

    /** Hands the items wholly out of view back for reuse. */
    private void removeHidden() {
        // At least one child always stays, so child 0 and firstLeft remain defined. Removing from
        // the left advances firstPosition; removing from the right leaves it unchanged.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
            View child = getChildAt(0);
            removeViewInLayout(child);
            recycle(firstPosition, child);
            firstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
            int last = getChildCount() - 1;
            View child = getChildAt(last);
            removeViewInLayout(child);
            // The position is needed to look up the view type for its pool.
            recycle(firstPosition + last, child);
        }
    }

    private void offsetItems(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    /**
     * Keeps the first item from leaving a gap at the left and the last from leaving one at the
     * right; items shorter than the view stay at the left. Returns how far the items were moved.
     */
    private int clampToEnds() {
        if (getChildCount() == 0) {
            return 0;
        }
        int moved = 0;
        int count = adapter.getCount();
        int lastRight = getChildAt(getChildCount() - 1).getRight();
        // Right end: the last adapter item is shown but ends short of the width; for example width
        // 500 and last right edge 420 shift all items by 80 and fill in items before the first.
        if (firstPosition + getChildCount() == count && lastRight < getWidth()) {
            int shift = getWidth() - lastRight;
            offsetItems(shift);
            moved += shift;
            fillLeft(getChildAt(0).getLeft());
        }
        int firstItemLeft = getChildAt(0).getLeft();
        // Left end, checked second: a row that now starts right of zero is pulled back, so a row
        // shorter than the view ends at the left, and the moved total nets both shifts.
        if (firstPosition == 0 && firstItemLeft > 0) {
            offsetItems(-firstItemLeft);
            moved -= firstItemLeft;
            fillRight(getChildAt(getChildCount() - 1).getRight());
        }
        return moved;
    }

    /**
     * Moves the items left by dx pixels (right for negative dx), stopping at either end. Returns
     * false when nothing could move.
     */
    private boolean scrollItemsBy(int dx) {
        if (adapter == null || getChildCount() == 0 || dx == 0) {
            return false;
        }
        // Positive dx moves children left and brings later items in; both edges are filled before
        // clamping.
        offsetItems(-dx);
        fillRight(getChildAt(getChildCount() - 1).getRight());
        fillLeft(getChildAt(0).getLeft());
        int corrected = clampToEnds();
        removeHidden();
        firstLeft = getChildAt(0).getLeft();
        invalidate();
        // If clamping undid the whole step, nothing moved: dx 30 at the right end is shifted back
        // 30, so corrected equals dx and false is returned; a step clamped by only 10 returns
        // true.
        return corrected != dx;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both start points are reset here, as onTouchEvent may not see this DOWN when a
                // child takes it.
                downX = lastX = ev.getX();
                dragging = false;
                // As scrolling is static, a down stops this list whenever any list is marked as
                // moving; setting dragging makes this view take the gesture from its children.
                if (scrolling || !scroller.isFinished()) {
                    // A touch during a fling stops it and is not a tap on an item.
                    scroller.forceFinished(true);
                    scrolling = false;
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the touch slop the gesture becomes a drag; returning true then takes the
                // rest of the events from the child under the finger.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    scrolling = true;
                    lastX = ev.getX();
                    disallowParentIntercept();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // One tracker spans a gesture, from its first event to endTouch.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child took the DOWN, so this view gets the moves directly and
                // checks the slop itself.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    scrolling = true;
                    disallowParentIntercept();
                }
                if (dragging) {
                    // lastX minus x is positive when the finger moves left, which scrolls the row
                    // towards later items.
                    scrollItemsBy((int) (lastX - ev.getX()));
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in pixels per second, capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFling) {
                        flingLastX = 0;
                        // The velocity is negated, as a finger moving right shows earlier items;
                        // the scroller starts at 0 with no bounds, and flingRunnable stops it at
                        // the list's ends.
                        scroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        postOnAnimation(flingRunnable);
                    } else {
                        // Too slow for a fling, so the drag ends the scrolling state at once.
                        scrolling = false;
                    }
                } else {
                    // A release without a drag counts as a tap.
                    performTap(ev);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                endTouch();
                break;
            default:
                break;
        }
        // Every event is consumed, so the whole gesture keeps coming to this view.
        return true;
    }

    /** Keeps a vertically scrolling parent from taking over a sideways drag. */
    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            // The tracker is released after each gesture; the next event obtains a new one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void performTap(MotionEvent ev) {
        Rect rect = new Rect();
        // Hit rectangles are in this view's coordinates, like the event, so no conversion is
        // needed.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                int position = firstPosition + i;
                performItemClick(child, position, adapter.getItemId(position));
                return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending fling frame and clears the shared flag, so other lists do not treat
        // their next tap as stopping a fling.
        removeCallbacks(flingRunnable);
        scroller.forceFinished(true);
        scrolling = false;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Same defaults as measureItem and addItem: items wrap their width and fill the height.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
