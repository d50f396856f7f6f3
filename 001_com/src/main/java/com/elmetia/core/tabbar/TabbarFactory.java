/*
 * Builds two inflated header views for pages: a horizontal tab strip and an action bar. createTabs
 * wraps each given tab view in a fixed-width FrameLayout and puts 1 px dividers between them. When
 * a listener is supplied, it selects one wrapper at a time and reports select, reselect and
 * deselect events; clearTabClicks later detaches those click handlers. createActionBar fills an
 * action_bar layout from a BarOptions bag, inflating ViewStubs only for the buttons and footer the
 * options ask for, and wires them to the owning BaseItemView or to the caller's listener. Both
 * builders cast the context to Activity and return null when it is null.
 */
package com.elmetia.core.tabbar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.util.KTLog;
import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds;
import com.elmetia.widget.PressTouchListener;

public class TabbarFactory {

    /**
     * Callbacks for createTabs; index is the tab's position in the varargs array, and tabView is
     * the caller's own view, not its wrapper.
     */
    public static interface TabListener{
        public void onTabSelected(int index, View tabView);
        public void onTabReselected(int index, View tabView);
        public void onTabDeselected(int index, View tabView);
    }

    /**
     * Option bag that createActionBar reads once. Most fields left at their defaults (null, false,
     * 0) turn their feature off, but iconStyle 0 still picks the first icon background. Either
     * text or a non-zero iconRes adds a custom button, and clickListener serves both that button
     * and the footer.
     */
    public static class BarOptions {
        public String title;
        public boolean leftEnabled;
        public boolean rightEnabled;
        public String text;
        public int iconRes;
        public int iconStyle;
        public OnClickListener clickListener;
        public boolean hideSeparator;
        public String footerText;
    }

    /**
     * Returns null for a null context. Otherwise the context must be an Activity, and tabs must be
     * non-empty because the width divides by its length. Without a listener, no tab is marked
     * selected and none react to clicks.
     */
    public static View createTabs(Context context, final TabListener listener, final int selectedIndex, final View... tabs){
        View layout = null;
        if(context != null) {
            layout = ((Activity)context).getLayoutInflater().inflate(ResourceIds.LayoutRes.tabbar, null);
            ViewGroup container = (ViewGroup) layout.findViewById(ResourceIds.IdRes.tabbar_container);

            // Every tab gets the same share of the page area's width less the 1 px dividers, and
            // integer division drops the remainder, e.g. (1080 - 6) / 7 = 153 with 3 px left over.
            int width = (CoreUtils.getContentWidth() - tabs.length + 1) / tabs.length;

            // The wrappers, not the tab views, receive clicks and carry the selection state that
            // the click handler checks.
            final View[] layouts = new View[tabs.length];

            int index = 0;
            for (View v : tabs) {
                FrameLayout wrapLayout = new FrameLayout(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                wrapLayout.setLayoutParams(layoutParams);
                container.addView(wrapLayout);

                wrapLayout.addView(v);
                layouts[index] = wrapLayout;
                index++;

                // A divider goes only between tabs, so n tabs get n - 1 dividers, which matches
                // the width sum above.
                if(index < tabs.length){
                    View divider = new View(context);
                    divider.setBackgroundColor(context.getResources().getColor(ResourceIds.ColorIds.tabbar_divider));
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                    divider.setLayoutParams(params);
                    container.addView(divider);
                }
            }

            if(listener != null){
                index = 0;
                for(View l : layouts){
                    KTLog.v("KTTabbarFactory", "onTabSetListener;index=" + index);
                    // An out-of-range selectedIndex leaves every tab unselected and fires no
                    // initial onTabSelected.
                    if(index== selectedIndex){
                        l.setSelected(true);
                        tabs[index].setSelected(true);
                        listener.onTabSelected(index, tabs[index]);
                    }

                    final int tabIndex = index;
                    final OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KTLog.v("KTTabbarFactory", "onTabViewClicked;index=" + tabIndex);
                            // v is the clicked wrapper, so clicking the current tab again only
                            // reports a reselect and changes no state.
                            if (v.isSelected()) {
                                listener.onTabReselected(tabIndex, tabs[tabIndex]);
                            }else{
                                // Every other tab gets setSelected(false) and an onTabDeselected
                                // call, whether or not it was selected before. All these calls
                                // happen before the new tab's onTabSelected.
                                int j=0;
                                for(View l2 : layouts){
                                    if(j != tabIndex) {
                                        l2.setSelected(false);
                                        tabs[j].setSelected(false);
                                        listener.onTabDeselected(j, tabs[j]);
                                    }
                                    j++;
                                }
                                v.setSelected(true);
                                tabs[tabIndex].setSelected(true);
                                listener.onTabSelected(tabIndex, tabs[tabIndex]);
                            }
                        }
                    };

                    l.setOnClickListener(onClickListener);
                    index++;
                }
            }
        }
        return layout;
    }

	/**
	 * Returns null if any argument is null. The options are read once here, so changing them
	 * afterwards does not update the bar.
	 */
	public static View createActionBar(final Context context, final BaseItemView item,
                                       final BarOptions options) {
		View layout = null;
		if (context != null && item != null && options != null) {
            layout = ((Activity)context).getLayoutInflater().inflate(ResourceIds.LayoutRes.action_bar, null);

            if(options.hideSeparator){
                layout.findViewById(ResourceIds.IdRes.action_bar_separator).setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(options.title)){
                ((TextView)layout.findViewById(ResourceIds.IdRes.action_bar_title)).setText(options.title);
            }

            // The left button calls the item's onLeftButtonClick with the same context. Giving it
            // the stub's id keeps it findable under action_bar_left after the stub has been
            // replaced.
            if(options.leftEnabled){
                ViewStub stub = (ViewStub) layout.findViewById(ResourceIds.IdRes.action_bar_left);
                stub.setLayoutResource(ResourceIds.LayoutRes.action_bar_left_button);
                View iconBtn = stub.inflate();
                iconBtn.setId(ResourceIds.IdRes.action_bar_left);
                iconBtn.setOnTouchListener(new PressTouchListener());
                iconBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.onLeftButtonClick(context);
                    }
                });
            }

            // Mirrors the left button: clicks go to onRightButtonClick, and the inflated view
            // takes the action_bar_right id.
            if(options.rightEnabled){
                ViewStub stub = (ViewStub) layout.findViewById(ResourceIds.IdRes.action_bar_right);
                stub.setLayoutResource(ResourceIds.LayoutRes.action_bar_right_button);
                View iconBtn = stub.inflate();
                iconBtn.setId(ResourceIds.IdRes.action_bar_right);
                iconBtn.setOnTouchListener(new PressTouchListener());
                iconBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.onRightButtonClick(context);
                    }
                });
            }

            // A custom button needs either text or a non-zero iconRes; when both are set, the icon
            // layout wins and the text is ignored.
            if(options.text != null || options.iconRes != 0 ){
                // the custom button takes the left slot when the right one is already in use
                boolean isRight = options.rightEnabled;
                int id = ResourceIds.IdRes.action_bar_left;
                if(!isRight){
                    id = ResourceIds.IdRes.action_bar_right;
                }

                ViewStub stub = (ViewStub) layout.findViewById(id);
                View btn = null;
                if(options.iconRes != 0){
                    stub.setLayoutResource(ResourceIds.LayoutRes.action_bar_icon_button);
                    btn = stub.inflate();
                    btn.setId(id);
                    ImageView v = (ImageView) btn;
                    v.setImageResource(options.iconRes);

                    // iconStyle 0 and 1 each pick a background drawable; any other value keeps
                    // whatever background the icon layout defines.
                    int styleRes = 0;
                    switch(options.iconStyle){
                        case 0:
                            styleRes = ResourceIds.DrawableIds.action_icon_background;
                            break;
                        case 1:
                            styleRes = ResourceIds.DrawableIds.action_icon_background_alt;
                            break;
                        default:
                            break;
                    }

                    if(styleRes != 0) {
                        v.setBackgroundResource(styleRes);
                    }
                }else{
                    stub.setLayoutResource(ResourceIds.LayoutRes.action_bar_text_button);
                    btn = stub.inflate();
                    btn.setId(id);
                    TextView v = (TextView)btn;
                    v.setText(options.text);
                }

                // Without a clickListener, the custom button is shown but gets no press feedback
                // and no click handler.
                if(options.clickListener != null){
                    btn.setOnTouchListener(new PressTouchListener());
                    btn.setOnClickListener(options.clickListener);
                }
            }

            // The footer shares clickListener with the custom button, so both fire the same
            // handler.
            if(!TextUtils.isEmpty(options.footerText)){
                ViewStub stub = (ViewStub)layout.findViewById(ResourceIds.IdRes.action_bar_footer);
                stub.setLayoutResource(ResourceIds.LayoutRes.action_bar_footer_text);
                TextView footerTv = (TextView)stub.inflate();
                footerTv.setId(ResourceIds.IdRes.action_bar_footer);
                footerTv.setText(options.footerText);
                if(options.clickListener != null) {
                    footerTv.setOnTouchListener(new PressTouchListener());
                    footerTv.setOnClickListener(options.clickListener);
                }
            }
		}
		return layout;
	}

    /**
     * Undoes the click wiring of createTabs by clearing the listener of every direct child of the
     * container, dividers included. Selection state stays as it was, and a view without that
     * container is left untouched.
     */
    public static void clearTabClicks(View tabsView){
        ViewGroup container = (ViewGroup) tabsView.findViewById(ResourceIds.IdRes.tabbar_container);
        if(container != null){
            int count = container.getChildCount();
            for(int i=0; i<count; i++){
                container.getChildAt(i).setOnClickListener(null);
            }
        }
    }

}
