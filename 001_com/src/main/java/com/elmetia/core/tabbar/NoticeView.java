/*
 * Shows a page whose action bar carries the given title and a left button, and writes the given
 * message into the notice_view layout once its content view exists. The header comes from
 * TabbarFactory.createActionBar, which sends left-button clicks to this item's onLeftButtonClick.
 * No content views are registered for clicks, and onClick does nothing.
 */
package com.elmetia.core.tabbar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.page.BaseItemView;
import com.elmetia.res.ResourceIds;
import com.elmetia.core.tabbar.TabbarFactory.BarOptions;

public class NoticeView extends BaseItemView {

    private String message;
    private String title;

    public NoticeView(Context context, String message, String title) {
        super(context, null);
        this.message = message;
        this.title = title;
    }

    @Override
    protected View createHeaderView(Context context) {
        BarOptions options = new BarOptions();
        options.title = title;
        options.leftEnabled = true;
        return TabbarFactory.createActionBar(context, this, options);
    }

    @Override
    protected void onContentReady(Context context, View contentView, int style) {
        super.onContentReady(context, contentView, style);
        // The cast relies on notice_view holding a TextView with this id; a null message shows as
        // empty text.
        TextView tv = (TextView) contentView.findViewById(ResourceIds.IdRes.notice_message);
        tv.setText(message);
    }

    @Override
    public int[] getClickViewIds() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.notice_view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy(Context context) {
        // The message reference is cleared before the base class tears down, so the view holds no
        // text after destroy.
        message = null;
        super.onDestroy(context);
    }

}
