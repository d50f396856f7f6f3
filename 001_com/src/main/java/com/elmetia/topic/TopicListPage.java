/*
 * Shows a paged list of community topics for one category, with a search box in the list header,
 * and switches between a network-paged topic list and a single page of search results. loadContent
 * picks the path: loadTopics pages through ForumApi.getTopicList 15 items at a time and appends
 * through showItems, while searchTopics, started from the search button, fetches up to 20 matches
 * and shows them through showLocalItems. Both paths hand their response to the base class's
 * onDataLoaded. The flags showingLocal and isSearching, shared by these paths and the text
 * watcher, record the current mode, and lastResult lets an emptied search box bring back the first
 * topic page. Topic and reply events trigger reload, and a delayed message after onShow may open
 * the category picker.
 */
package com.elmetia.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.KeyboardUtil;
import com.elmetia.analytics.Analytics;
import com.elmetia.cards.CrossPromotionCell;
import com.elmetia.cards.FeedItemView;
import com.elmetia.d.api.ForumApi;
import com.elmetia.core.AppContext;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.model.AppConstants;
import com.elmetia.model.ContactsResponse;
import com.elmetia.model.CrossPromotionModel;
import com.elmetia.model.FeedModel;
import com.elmetia.model.ItemWrapper;
import com.elmetia.model.UserInfo;
import com.elmetia.open.KTError;
import com.elmetia.list.ListController.SearchHelper;
import com.elmetia.login.LoginSession;
import com.elmetia.res.ResourceIds;
import com.elmetia.tools.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicListPage extends BaseListPage implements TextWatcher, ActionListener {
    /**
     * Static, so every instance shares one value: the constructor overwrites it from the
     * "category_id" extra (0 when absent), and onCategorySelected changes it later.
     */
    public static int categoryId = 0;

    /**
     * Backs the CardAdapter that showItems builds for a first page; later pages are appended to
     * this same list, so it must stay the list that adapter was created with. Cleared in
     * onDestroy.
     */
    private ArrayList<ListItem> topicItems;
    private ViewGroup searchHeader;
    /**
     * showingLocal is true while search results are on screen (set by showLocalItems) and makes
     * loadContent call searchTopics instead of loadTopics; isSearching marks a search whose
     * response should still be displayed when it arrives.
     */
    private boolean showingLocal, isSearching;
    private SearchHelper searchHelper;
    /**
     * Last successful first page from loadTopics, kept so clearing the search box can restore the
     * list from its start without a network call.
     */
    private ContactsResponse lastResult;
    // Delayed check run after the page is shown, opens the category picker when needed
    private Handler pickerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message arrives 300 ms after onShow, so the page may already be torn down; the
            // check keeps the picker from opening on it.
            if (!TopicListPage.this.isDestroyed()) {
                tryShowCategoryPicker();
            }
        }
    };

    /**
     * Copies the category from the intent into the shared static field, registers for the six bus
     * events that onDataUpdated handles, and attaches the page to the router's root view.
     */
    public TopicListPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        categoryId = intent.getIntExtra("category_id", 0);
        EventBus.register(this, "com.elmetia.notification.account.loginorregister.finish");
        EventBus.register(this, "elmetia.notification.community.deletedtopic");
        EventBus.register(this, "elmetia.notification.community.createdtopic");
        EventBus.register(this, "com.elmetia.notification.account.login.cancel");
        EventBus.register(this, "elmetia.notification.community.createdreply");
        EventBus.register(this, "elmetia.notification.community.deletedreply");
        setNavigator(ActionRouter.getRootView());
    }

    /**
     * Does nothing unless CoreUtils.checkLogin passes. Otherwise it hides the keyboard and lists
     * AppConstants.categories with the first entry preselected; picking one opens a
     * CategoryTopicListPage whose intent carries the id under "category-id", and cancelling runs
     * the login check again.
     */
    private void showCategoryPicker() {
        if (CoreUtils.checkLogin(this)) {
            KeyboardUtil.hideKeyboard(getRootView());
            ArrayList<AppConstants.TopicCategory> categories = AppConstants.categories;
            Context context = getHostContext();

            CoreUtils.showPicker(context, context.getString(ResourceIds.StringRes.categoryPickerTitle), categories, 0, getRootView(), new CoreUtils.PickerCallback() {
                @Override
                public String getLabel(Object item) {
                    return ((AppConstants.TopicCategory) item).name;
                }

                @Override
                public void onItemSelected(int index, Object item) {
                    AppConstants.TopicCategory category = (AppConstants.TopicCategory) item;
                    Intent intent = new Intent();
                    intent.putExtra("category-id", category.id);
                    CategoryTopicListPage categoryPage = new CategoryTopicListPage(TopicListPage.this.getHostContext(), intent, null);
                    TopicListPage.this.openPage(TopicListPage.this.getHostContext(), categoryPage);
                }

                @Override
                public void onCancel() {
                    CoreUtils.checkLogin(TopicListPage.this);
                }

            });
        }
    }

    /**
     * Gate used by pickerHandler: the picker opens only on a live page for a logged-in or guest
     * session.
     */
    protected void tryShowCategoryPicker() {
        if (!isDestroyed() && (LoginSession.isLoggedIn() || LoginSession.isGuest())) {
            showCategoryPicker();
        }
    }

    /**
     * Leaves both search modes, hides the search button and resets the page controller so paging
     * starts from the beginning, then fetches again through the base reload. Called when the
     * category changes.
     */
    private void reloadTopics() {
        isSearching = false;
        showingLocal = false;
        if (isSearching) {
            getPullRefreshView().stopRefresh();
        }
        showSearchButton(false);
        if (getPageController() != null) {
            getPageController().reset();
        }
        reload();
    }

    /**
     * Same reset as reloadTopics, but it redraws the cached first page from lastResult instead of
     * going to the network; runs when the search text becomes empty.
     */
    private void resetTopicList() {
        isSearching = false;
        showingLocal = false;
        if (isSearching) {
            getPullRefreshView().stopRefresh();
        }
        showSearchButton(false);
        if (getPageController() != null) {
            getPageController().reset();
        }
        restoreLastResult();
    }

    /**
     * With no cached page yet, for example when the first load failed, the list keeps whatever it
     * currently shows.
     */
    private void restoreLastResult() {
        if (lastResult != null) {
            showResult(lastResult);
        }
    }

    /**
     * Each element is cast to ItemWrapper, so the list must hold ItemWrapper instances. Feed
     * content becomes a FeedItemView, cross-promotion content becomes a CrossPromotionCell that is
     * given its source index, and any other content is dropped, so five wrappers with one unknown
     * content yield four items. A null list yields an empty one.
     */
    private ArrayList<ListItem> buildItems(ArrayList<UserInfo> items) {
        int i, count = items == null ? 0 : items.size();
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        for (i = 0; i < count; ++i) {
            ItemWrapper item = (ItemWrapper) items.get(i);
            if (item.content instanceof FeedModel) {
                FeedItemView feedItem = new FeedItemView(this, ((FeedModel) item.content));
                listItems.add(feedItem);
            } else if (item.content instanceof CrossPromotionModel) {
                CrossPromotionCell feedItem = new CrossPromotionCell(((CrossPromotionModel) item.content), this, i);
                listItems.add(feedItem);
            }
        }
        return listItems;
    }

    private void showResult(ContactsResponse result) {
        ArrayList<UserInfo> items = result.getList();
        // Always passes start 0, so a restored result replaces the adapter instead of being
        // appended.
        showItems(buildItems(items), 0);
    }

    /**
     * Leaves search mode and makes sure the search header is in the list: it is added when the
     * list has no header, otherwise made visible (createContentView adds it hidden). A first page
     * gets a new CardAdapter over the items, which then become topicItems. Later pages give each
     * item the existing adapter, append it to topicItems, and notify the adapter.
     */
    private void showItems(ArrayList<ListItem> items, int start) {
        showingLocal = false;
        ListView lv = (ListView) getRootView().findViewById(ResourceIds.IdRes.topicList);
        int headerCount = lv.getHeaderViewsCount();
        if (headerCount <= 0) {
            lv.addHeaderView(searchHeader, null, false);
        } else {
            searchHeader.setVisibility(View.VISIBLE);
        }
        if (lv != null) {
            // isEmpty, from the base class, decides whether start counts as a first page and so
            // whether the adapter is replaced or extended.
            if (isEmpty(start)) {
                topicItems = items;
                lv.setAdapter(new CardAdapter(getHostContext(), lv, topicItems));
            } else {
                CardAdapter adapter = CardAdapter.from(lv);
                int i, count = items == null ? 0 : items.size();
                for (i = 0; i < count; ++i) {
                    ListItem item = items.get(i);
                    item.setAdapter(adapter);
                    topicItems.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Enters search mode. A first page replaces the adapter with one over the search items and
     * leaves topicItems untouched; later pages go through adapter.addItems.
     */
    private void showLocalItems(ArrayList<ListItem> items, int start) {
        showingLocal = true;
        ListView lv = (ListView) getRootView().findViewById(ResourceIds.IdRes.topicList);
        if (isEmpty(start)) {
            lv.setAdapter(new CardAdapter(getHostContext(), lv, items));
        } else {
            CardAdapter adapter = CardAdapter.from(lv);
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True shows the search button with the search label, false hides it.
     */
    private void showSearchButton(boolean show) {
        Context context = getHostContext();
        TextView cancelHint = (TextView) getRootView().findViewById(ResourceIds.IdRes.searchButton);
        if (cancelHint != null) {
            if (show) {
                cancelHint.setText(context.getString(ResourceIds.StringRes.searchLabel));
                cancelHint.setVisibility(View.VISIBLE);
            } else {
                cancelHint.setText(context.getString(ResourceIds.StringRes.cancelLabel));
                cancelHint.setVisibility(View.GONE);
            }
        }
    }

    // Keyword must be 1 to 100 characters long
    private boolean validateKeyword(String keyword) {
        Context context = getHostContext();
        boolean ret = true;

        // The do/while(false) lets each check break out after its toast, so only the first failing
        // rule is reported: a null or empty keyword gets the empty-keyword toast and no length
        // check.
        do {
            if (keyword == null || keyword.length() < 1) {
                AppUtils.showToast(ResourceIds.StringRes.keywordEmpty);
                ret = false;
                break;
            }
            if (keyword.length() > 100) {
                // The error text is formatted with the bounds 1 and 100 that the check above
                // enforces.
                String counts = String.format(context.getString(ResourceIds.StringRes.keywordLengthError), 1, 100);
                AppUtils.showToast(counts);
                ret = false;
                break;
            }
        } while (false);

        return ret;
    }

    /**
     * Installs an empty CardAdapter (null items) before any data arrives; the first page in
     * showItems replaces it.
     */
    private void initAdapter(View convertView) {
        Activity activity = (Activity) getHostContext();
        ListView lv = (ListView) convertView.findViewById(ResourceIds.IdRes.topicList);
        lv.setAdapter(new CardAdapter(activity, lv, null));
    }

    /**
     * Registers the page as the TextWatcher that drives afterTextChanged; onDestroy removes it.
     */
    private void bindSearchInput(View convertView) {
        EditText etWord = (EditText) convertView.findViewById(ResourceIds.IdRes.searchInput);
        etWord.addTextChangedListener(this);
    }

    /**
     * loadTopics calls this with false before its request and its callback calls it with true, so
     * the search input, button and clear icon cannot be used while a topic page loads. Missing
     * views are skipped.
     */
    private void setSearchEnabled(boolean enabled) {
        EditText etWord = (EditText) getRootView().findViewById(ResourceIds.IdRes.searchInput);
        if (etWord != null) {
            etWord.setEnabled(enabled);
        }
        TextView tvCancel = (TextView) getRootView().findViewById(ResourceIds.IdRes.searchButton);
        if (tvCancel != null) {
            tvCancel.setEnabled(enabled);
        }
        ImageView ivClose = (ImageView) getRootView().findViewById(ResourceIds.IdRes.searchClear);
        if (ivClose != null) {
            ivClose.setEnabled(enabled);
        }
    }
    
    /**
     * Sends the current input text with offset 0, page size 20 and the base class's last time
     * value, and shows loading until the callback runs.
     */
    private void searchTopics(int category) {
        long lastTime = getLastTime();
        EditText etWord = (EditText) getRootView().findViewById(ResourceIds.IdRes.searchInput);
        showLoading();
        int task = ForumApi.searchTopics(category, etWord.getText().toString(), 0, 20, lastTime, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                getPullRefreshView().stopRefresh();
                hideLoading();
                ContactsResponse model = null;
                // Only a response whose search is still marked active is shown; editing the text
                // clears isSearching, so a stale response is dropped, though onDataLoaded below
                // still runs with a null model.
                if (isSearching) {
                    isSearching = false;
                    if (success) {
                        model = (ContactsResponse) result;
                        if (model != null) {
                            // Trims the result to one page: a total of 35, for example, is cut to
                            // 20 items.
                            if (model.getTotal() > 20) {
                                model.limit(20);
                            }
                            ArrayList<UserInfo> models = model.getList();
                            // An empty result shows a toast but still goes to showLocalItems, so
                            // the list is replaced by an empty one.
                            if (models.size() == 0) {
                                AppUtils.showToast(ResourceIds.StringRes.noSearchResult);
                            }
                            showLocalItems(buildItems(models), 0);
                        }
                    } else {
                        KTError err = (KTError) error;
                        KTLog.d("YpTopicListPage", "postSearch failed, errorCode = " + err.code);
                        AppUtils.showToast(err.description);
                    }
                }
                // The model is null after a failure or a dropped response; the failure flag is
                // !success and the page size is 20.
                onDataLoaded(model, !success, 20);

            }
        });
        // Tags the request with the base class, using the id that ForumApi returned.
        addRequestTag(task);
    }

    /**
     * Takes the offset from the base class's current count and asks for 15 topics; the "more"
     * analytics event is sent only when appending to a list that already has items.
     */
    private void loadTopics(int categoryId) {
        Context context = getHostContext();
        setSearchEnabled(false);
        int start = getCurrentCount();
        if (start > 0 && topicItems != null && !topicItems.isEmpty()) {
            Analytics.track(getHostContext(), "elmetia_community_topic_more", null);
        }
        long lastTime = getLastTime();
        int task = ForumApi.getTopicList(categoryId, start, 15, lastTime, new KTNetRequestListener() {

            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
                // Runs whatever the outcome: refresh stops, search controls are enabled again and
                // loading is hidden before the response is looked at.
                getPullRefreshView().stopRefresh();
                setSearchEnabled(true);
                hideLoading();
                ContactsResponse model = null;
                if (success) {
                    model = (ContactsResponse) result;
                    // Only successful first pages are cached, as the restore shows them from offset
                    // zero; a null model still overwrites the cache.
                    if (isEmpty(start)) {
                        lastResult = model;
                    }
                    if (model != null) {
                        ArrayList<UserInfo> models = model.getList();
                        showItems(buildItems(models), start);
                    }
                } else {
                    // A failure's error is cast to KTError; its code is logged and its description
                    // is shown as a toast.
                    KTError err = (KTError) error;
                    KTLog.d("YpTopicListPage", "postRequestTopicData failed, errorCode = " + err.code);
                    AppUtils.showToast(err.description);
                }

                // Reports the page to the base class with page size 15; on failure the model is
                // null and the failure flag is set.
                onDataLoaded(model, !success, 15);

            }
        });
        addRequestTag(task);
    }

    // //////////////////////////////////////////////////////////////////////////
    // implements base view
    // //////////////////////////////////////////////////////////////////////////
    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.topicListPage;
    }

    @Override
    protected View createContentView(Context context) {
        // Inflates the search header through the activity from AppContext, hides its search button
        // and binds the text watcher. The header is added to the list and then hidden until
        // showItems shows it for a topic page.
        View contentView = super.createContentView(context);
        Activity activity = (Activity) AppContext.getContext();
        searchHeader = (ViewGroup) activity.getLayoutInflater().inflate(ResourceIds.LayoutRes.topicSearchHeader, null);
        TextView tvCancel = (TextView) searchHeader.findViewById(ResourceIds.IdRes.searchButton);
        tvCancel.setVisibility(View.GONE);
        bindSearchInput(searchHeader);
        ListView lv = (ListView) contentView.findViewById(ResourceIds.IdRes.topicList);
        CoreUtils.setupListView(lv);
        lv.addHeaderView(searchHeader, null, false);
        searchHeader.setVisibility(View.GONE);
        return contentView;
    }

    @Override
    protected void onViewCreated(Context context, View convertView) {
        // searchHelper comes from getPageInfo and is attached by the search button. The first load
        // starts with isSearching false and goes through loadContent.
        super.onViewCreated(context, convertView);
        ListView lv = (ListView) convertView.findViewById(ResourceIds.IdRes.topicList);
        initAdapter(convertView);
        bindList(lv);
        searchHelper = getPageInfo();
        isSearching = false;
        showLoading();
        loadContent();
    }

    @Override
    public void onShow(Context context) {
        super.onShow(context);
        // Every onShow queues another delayed check, and the handler skips it if the page has been
        // destroyed by then.
        pickerHandler.sendEmptyMessageDelayed(0, 300);
    }

    @Override
    public void onHide(Context context) {
        KeyboardUtil.hideKeyboard(getRootView());
        super.onHide(context);
    }

    @Override
    public void onDestroy(Context context) {
        // Removes the watcher before super.onDestroy so later text changes no longer reach this
        // page, then drops the item and helper references.
        EditText etWord = (EditText) getRootView().findViewById(ResourceIds.IdRes.searchInput);
        KeyboardUtil.hideKeyboard(etWord);
        etWord.removeTextChangedListener(this);
        topicItems = null;
        searchHelper = null;
        super.onDestroy(context);
    }

    /**
     * Called by TopicMainPage's category picker. Analytics are sent for every pick, but the list
     * reloads only when the id actually changes.
     */
    void onCategorySelected(int newCategoryId, String name) {
        if (!isDestroyed()) {
            Analytics.track(getHostContext(), "elmetia_community_topic_category_click", null);
            if (categoryId != newCategoryId) {
                categoryId = newCategoryId;
                reloadTopics();
            }
        }

    }

    @Override
    protected void loadContent() {
        // Serves first loads and paging alike; in search mode it marks the search active so that
        // searchTopics' callback displays the response.
        if (showingLocal) {
            isSearching = true;
            searchTopics(categoryId);
        } else {
            loadTopics(categoryId);
        }
    }

    @Override
    protected boolean hasMore() {
        // Adds the base class's header view as the list footer and reports true every time.
        View loadingView = getHeaderView();
        ListView listView = (ListView)getRootView().findViewById(ResourceIds.IdRes.topicList);
        listView.addFooterView(loadingView);
        return true;
    }

    @Override
    protected boolean canLoadMore() {
        // Removes that same view from the list footer and reports true every time.
        ListView listView = (ListView)getRootView().findViewById(ResourceIds.IdRes.topicList);
        listView.removeFooterView(getHeaderView());
        return true;
    }

    // //////////////////////////////////////////////////////////////////////////
    // implements OnClickListener
    // //////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // The clear icon empties the input, which fires afterTextChanged and restores the cached
        // list. The search button validates the keyword, marks the search active, hides the
        // button, and resets searchHelper and attaches it to the page controller before the
        // request.
        int id = v.getId();
        if (id == ResourceIds.IdRes.categoryButton) {
            showCategoryPicker();
        } else if (id == ResourceIds.IdRes.searchClear) {
            EditText etWord = (EditText) getRootView().findViewById(ResourceIds.IdRes.searchInput);
            etWord.setText("");
            KeyboardUtil.hideKeyboard(getRootView());
        } else if (id == ResourceIds.IdRes.searchButton) {
            EditText etWord = (EditText) getRootView().findViewById(ResourceIds.IdRes.searchInput);
            String keyword = etWord.getText().toString();
            if (validateKeyword(keyword)) {
                isSearching = true;
                showSearchButton(false);
                searchHelper.reset();
                getPageController().attachSearch(searchHelper);
                searchTopics(categoryId);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // implements TextWatcher
    // //////////////////////////////////////////////////////////////////////////
    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides the clear icon and search button, restores lastResult and hides the
        // keyboard. Non-empty text shows the clear icon and search button and clears both mode
        // flags, so an in-flight search response is dropped.
        if (!isDestroyed()) {
            ImageView ivDelete = (ImageView) getRootView().findViewById(ResourceIds.IdRes.searchClear);
            if (s.toString().length() == 0) {
                ivDelete.setVisibility(View.INVISIBLE);
                TextView cancelHint = (TextView) getRootView().findViewById(ResourceIds.IdRes.searchButton);
                cancelHint.setVisibility(View.GONE);
                resetTopicList();
                KeyboardUtil.hideKeyboard(getRootView());
            } else {
                ivDelete.setVisibility(View.VISIBLE);
                isSearching = false;
                showingLocal = false;
                showSearchButton(true);
            }
        }

    }

    @Override
    public int[] getClickViewIds() {
        // These ids are routed to onClick; categoryPanel has no branch there, so a click on it
        // does nothing.
        return new int[] { ResourceIds.IdRes.categoryButton, ResourceIds.IdRes.categoryPanel, ResourceIds.IdRes.searchClear, ResourceIds.IdRes.searchButton
        };
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // //////////////////////////////////////////////////////////////////////////
    // implements OnItemAction
    // //////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemAction(ListItem listItem, int action, Object param) {
        // Action 0 is passed to CoreUtils.handleAction; 1 opens a TopicDetailsPage with param
        // under "model" and the "from_topic_list" flag; 2 and 1001 treat param as a String link
        // opened as an image.
        switch (action) {
            case 0: {
                CoreUtils.handleAction(this, param);
            }
            break;
            case 1: {
                Intent intent = new Intent();
                intent.putExtra("from_topic_list", true);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("model", param);
                TopicDetailsPage topicDetailPage = new TopicDetailsPage(getHostContext(),
                        intent, params);
                openPage(getHostContext(), topicDetailPage);
                Analytics.track(AppContext.getContext(), "elmetia_community_topic_detail_click", null);
            }
            break;
            case 2:
            case 1001: {
                String link = (String) param;
                CoreUtils.openImage(null, null, link);
            }
            break;
        }
    }

    @Override
    public int[] getAdapterViewIds() {
        return new int[] { ResourceIds.IdRes.topicList };
    }

    // //////////////////////////////////////////////////////////////////////////
    // implements events listener
    // //////////////////////////////////////////////////////////////////////////
    @Override
    public void onDataUpdated(Event event) {
        // Topic and reply changes refetch the list; a login cancel shows the login again when the
        // session is logged in or a guest; login or registration finishing is ignored.
        if ("com.elmetia.notification.account.loginorregister.finish".equals(event.name)) {
            // Nothing to do after login or registration
        } else if (event.matches("elmetia.notification.community.deletedtopic")
                || event.matches("elmetia.notification.community.createdtopic")
                || event.matches("elmetia.notification.community.deletedreply")
                || event.matches("elmetia.notification.community.createdreply")) {
            reload();
        } else if (event.matches("com.elmetia.notification.account.login.cancel")){
            if (LoginSession.isLoggedIn() || LoginSession.isGuest()) {
                CoreUtils.showLogin(this);
            }
        }
    }

    @Override
    public void onPause(Context context) {
        // Each pause refetches the list through the base reload and hides the keyboard.
        KTLog.v("YpTopicListPage", "TopicList refresh...");
        super.onPause(context);
        reload();
        KeyboardUtil.hideKeyboard(getRootView());
    }
}
