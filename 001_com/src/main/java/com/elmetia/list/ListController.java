package com.elmetia.list;

import android.widget.AbsListView;
import android.widget.AdapterView;

import com.elmetia.model.ContactsResponse;

/**
 * Paging and load-more for a list page. When the list is scrolled to its end while active and
 * load-more is enabled, it turns inactive, reports the start of loading and asks the page for
 * more; appendData counts what arrived, turns load-more off after a short page and reports the
 * end of loading. It starts inactive; the page turns it active when its data is in.
 */
public class ListController {

    public interface Callback {
        void onRefreshRequested();

        /**
         * false when a load of more items starts, true when its data has been appended.
         */
        void onScrollStateChanged(boolean loaded);
    }

    /**
     * How many items are loaded and the time the server gave with the last page.
     */
    public static class Paging {
        private int count;
        private long lastTime;
        /**
         * Until more is asked for, every answer is a first page.
         */
        private boolean firstPage = true;

        public void reset() {
            count = 0;
            lastTime = 0;
            firstPage = true;
        }

        public int getCount() {
            return count;
        }

        public long getLastTime() {
            return lastTime;
        }
    }

    /**
     * The paging of a search, used in place of the list's own while attached.
     */
    public static class SearchHelper extends Paging {
    }

    private AdapterView<?> listView;
    private Callback callback;
    private final Paging paging = new Paging();
    private final SearchHelper searchHelper = new SearchHelper();
    /**
     * The paging that loadMore and appendData work on: the list's own or an attached search's.
     */
    private Paging current = paging;
    private boolean active;
    private boolean loadMoreEnabled = true;

    public ListController(AdapterView<?> listView, Callback callback) {
        this.listView = listView;
        this.callback = callback;
        if (listView instanceof AbsListView) {
            ((AbsListView) listView).setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires on every scroll event at the end; only the active flag in loadMore
                    // keeps it to one request.
                    if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                        loadMore();
                    }
                }
            });
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public void loadMore() {
        if (callback != null && active && loadMoreEnabled) {
            // Cleared first so further scroll events at the end ask nothing until the page turns
            // it active.
            active = false;
            // From here, the next answer adds to the count instead of replacing it.
            current.firstPage = false;
            callback.onScrollStateChanged(false);
            callback.onRefreshRequested();
        }
    }

    /**
     * Adds a loaded page to the count; a first page, as two reloads may both answer, replaces it.
     * A page with fewer than pageSize items is the last one, and a page size of 0 means the list
     * is not paged. data is null when the load failed.
     */
    public void appendData(ContactsResponse data, int pageSize) {
        if (data != null) {
            int size = data.getList() == null ? 0 : data.getList().size();
            // Example: count 20 and a further page of 20 gives 40; a first page of 20 gives 20.
            current.count = (current.firstPage ? 0 : current.count) + size;
            current.lastTime = data.time;
            // Example: pageSize 20 and 12 items arrived, so no more is asked for.
            if (pageSize <= 0 || size < pageSize) {
                loadMoreEnabled = false;
            }
        }
        // Sent also when the load failed, so the page can end its loading state.
        if (callback != null) {
            callback.onScrollStateChanged(true);
        }
    }

    public Paging getPaging() {
        return current;
    }

    public SearchHelper getSearchHelper() {
        return searchHelper;
    }

    /**
     * Pages by the search from now on; no more is loaded until the search answers, so a list page
     * cannot overwrite its result.
     */
    public void attachSearch(SearchHelper helper) {
        current = helper;
        active = false;
    }

    /**
     * Back to the list's own paging, from the first page.
     */
    public void reset() {
        current = paging;
        // The search's paging is left as it is.
        paging.reset();
        // active is not set here; the page turns it on when its data is in.
        loadMoreEnabled = true;
    }

    public void release() {
        if (listView instanceof AbsListView) {
            ((AbsListView) listView).setOnScrollListener(null);
        }
        listView = null;
        callback = null;
    }
}
