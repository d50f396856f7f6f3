/*
 * Base for list pages that load content a page at a time. A subclass calls bindList with its list
 * view to create the ListController, implements loadContent, hasMore and canLoadMore, and passes
 * each reply to onDataLoaded, which updates the header hint and appends the data. The header view
 * is built lazily, switches between a loading and a done state, and asks the controller for more
 * when tapped. Refresh and reload both reset the controller's paging before loading again. onPause
 * deactivates the controller, and onDestroy releases it and the header, leaving pager null.
 */
package com.elmetia.core.tabbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elmetia.page.BaseItemView;
import com.elmetia.list.ListController;
import com.elmetia.model.ContactsResponse;
import com.elmetia.res.R;

import java.util.HashMap;

public abstract class BaseListPage extends BaseItemView {
    /**
     * Null until bindList runs and again after onDestroy, so most accessors below fall back when
     * it is null.
     */
    protected ListController pager;
    /**
     * Whether a load of more items is under way. This class changes it only in the scroll callback
     * set up in bindList.
     */
    protected boolean loading;
    private View headerView;


    public BaseListPage(Context context, Intent intent) {
        super(context, intent);
    }
    
    public BaseListPage(Context context, Intent intent, HashMap<String, Object> data) {
        super(context, intent, data);
    }
    
    /**
     * Puts the header in its finished state. Either view may be missing from the inflated layout,
     * hence the null checks.
     */
    protected void hideRefreshHint() {
        Context context = getHostContext();
        View headerView = getHeaderView();
        View imageView = headerView.findViewById(R.id.header_indicator);
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
        TextView textView = (TextView) headerView.findViewById(R.id.header_text);
        String showString = context.getString(R.string.list_header_done);
        if (textView != null) {
            textView.setText(showString);
        }
    }
    
    protected void bindList(AdapterView<?> listView) {
        // Replaces any earlier controller. A pull on the list goes through onRefresh, which runs
        // the onRefreshStart hook and then loadContent.
        pager = new ListController(listView, new ListController.Callback() {

            @Override
            public void onRefreshRequested() {
                onRefresh();
            }

            @Override
            public void onScrollStateChanged(boolean loaded) {
                // Only the loading flag changes here; no load is started. It is set on a
                // start of loading more items when hasMore, and cleared once their data is in when
                // canLoadMore.
                if (!loaded) {
                    if (!BaseListPage.this.loading && hasMore()) {
                        loading = true;
                    }
                } else {
                    if (BaseListPage.this.loading && canLoadMore()) {
                        loading = false;
                    }
                }
            }

        });

    }

    /**
     * The hint is chosen from the count before this append. For example, with pull2Refresh false
     * and getCurrentCount 0, the loading hint is shown and load-more enabled, then the data is
     * added. Reactivating the controller first undoes what onPause did.
     */
    protected void onDataLoaded(ContactsResponse data, boolean pull2Refresh, int containerId) {
        if (pager != null) {
            pager.setActive(true);
        }
        if (pull2Refresh) {
            hideRefreshHint();
        } else {
            if (isEmpty(getCurrentCount())) {
                showRefreshHint();
            }
            if (pager != null)
                pager.setLoadMoreEnabled(pull2Refresh ? false : true);
        }
        if (pager != null)
            pager.appendData(data, containerId);

    }
    
    @Override
    public void onDestroy(Context c) {
        if (pager != null) {
            pager.release();
            pager = null;
        }

        if (headerView != null) {
            headerView.setOnClickListener(null);
            headerView = null;
        }
        super.onDestroy(c);
    }

    /**
     * Zero and negative counts both count as empty.
     */
    protected boolean isEmpty(final int value) {
        return value <= 0;
    }

    protected abstract void loadContent();

    protected abstract boolean hasMore();

    protected abstract boolean canLoadMore();

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        if (pager != null) {
            pager.setActive(false);
        }
    }

    /**
     * A pull on the list loads it again from the first page.
     */
    @Override
    public void onRefresh(Context context) {
        if (pager != null) {
            pager.getPaging().reset();
        }
        onRefresh();
    }

    /**
     * Same paging reset as onRefresh(Context), but calls loadContent directly and so skips
     * onRefreshStart.
     */
    protected void reload() {
        if (pager != null) {
            pager.getPaging().reset();
        }
        loadContent();
    }

    protected void onRefreshStart() {

    }

    protected void onRefresh() {
        onRefreshStart();
        loadContent();
    }

    protected int getCurrentCount() {
        // Returns 0 when no controller is bound, which isEmpty treats as empty.
        return pager != null ? pager.getPaging().getCount() : 0;
    }

    protected long getLastTime() {
        return pager != null ? pager.getPaging().getLastTime() : 0;
    }

    /**
     * Only resets the paging state; nothing in flight is cancelled here.
     */
    protected void stopLoading() {
        if (pager != null) {
            pager.getPaging().reset();
        }
    }

    protected ListController.SearchHelper getPageInfo() {
        return pager.getSearchHelper();
    }

    protected ListController getPageController() {
        return pager;
    }
    protected View getHeaderView() {
        // Built once. The field is assigned before showRefreshHint runs, and since showRefreshHint
        // calls getHeaderView itself, it gets this same view instead of recursing.
        if (headerView == null) {
            headerView = createHeaderView();
            headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        showRefreshHint();
                        pager.loadMore();
                    }
                }
            });
            showRefreshHint();
        }
        return headerView;
    }

    protected View createHeaderView() {
        // The host context must be an Activity, because the inflater is taken from it.
        return ((Activity) getHostContext()).getLayoutInflater().inflate(R.layout.list_header, null);
    }

    protected void showRefreshHint() {
        Context context = getHostContext();
        View headerView = getHeaderView();
        View imageView = headerView.findViewById(R.id.header_indicator);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) headerView.findViewById(R.id.header_text);
        String showString = context.getString(R.string.list_header_loading);
        if (textView != null) {
            textView.setText(showString);
        }
    }

}
