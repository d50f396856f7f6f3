/*
 * Shows one topic with its replies in a paged list. The constructor takes the topic model, an
 * optional callback and the from-topic-list flag. onContentReady installs the topic header and an
 * adapter, then starts a pull refresh, and loadContent fetches replies ten at a time and hands
 * them to showReplies. Header and row actions arrive through onItemAction and fan out to delete,
 * report and like handlers, which show the loading indicator around a forum request, while the
 * delete and like handlers post an event-bus notification on success. Every path reads the shared
 * model field, which onDestroy clears.
 */
package com.elmetia.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.plugin.KTPlugin;
import com.kryptanium.plugin.sns.KTSNS;
import com.kryptanium.util.KTLog;
import com.elmetia.callback.Callback;
import com.elmetia.cards.TopicCell;
import com.elmetia.d.api.ForumApi;
import com.elmetia.core.CardAdapter;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.RegionHelper;
import com.elmetia.core.tabbar.ActionListener;
import com.elmetia.core.tabbar.BaseListPage;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.login.LoginSession;
import com.elmetia.model.FeedModel;
import com.elmetia.model.ReplyModel;
import com.elmetia.model.UserInfo;
import com.elmetia.open.KTError;
import com.elmetia.profile.PermissionDialog;
import com.elmetia.profile.ProfileCard;
import com.elmetia.protocol.parser.NamedListParser;
import com.elmetia.res.R;
import com.elmetia.share.ShareParams;
import com.elmetia.tools.AppUtils;
import com.elmetia.tools.Tools;
import com.elmetia.widget.PullRefreshView;
import com.elmetia.widget.SharePopup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 话题详情页面 ，展示某一个话题详情
 */
public class TopicDetailsPage extends BaseListPage implements ActionListener {
    /**
     * Supplied through params under "model" and assumed non-null by initViews, loadContent and
     * removeReply; cleared in onDestroy, so callbacks arriving after destroy would find it null.
     */
    private FeedModel model;
    /**
     * Created in setupListView and added as a non-selectable list header; onPause calls prepare on
     * it, and it is null before the content is ready and after destroy.
     */
    private ProfileCard topicHeader;
    /**
     * Read once in the constructor and only consulted by removeReply, where it selects which rule
     * decides whether the callback fires.
     */
    private boolean fromTopicList = false;
    /**
     * Optional; it may be absent from params, so removeReply null-checks it before each use.
     */
    private Callback callback;

    public TopicDetailsPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        model = (FeedModel) params.get("model");
        // Without an intent the page behaves as if opened from outside the topic list, which
        // changes how removeReply reports count changes.
        fromTopicList = intent != null ? intent.getBooleanExtra("from_topic_list", false) : false;
        callback = (Callback) params.get("callback");
    }

    /**
     * Builds the action bar with the topic title and a back button, and adds a share icon only
     * when at least one SNS plugin supports the "postStatus" action for the current region. Region
     * 0 is queried as "China" and any other value as "International".
     */
    @Override
    protected View createHeaderView(Context context) {
        final Activity activity = (Activity) context;
        TabbarFactory.BarOptions options = new TabbarFactory.BarOptions();
        // 设置标题
        options.title = context.getString(R.string.kt_community_topic_title);
        options.leftEnabled = true;
        boolean enableShareButton;

        ArrayList<KTPlugin> plugins = KTSNS.pluginsWithActionSupported(context,
                "postStatus",
                RegionHelper.getRegion() == 0 ? "China" : "International"
        );
        // A null or empty plugin list leaves options without an icon or click listener, so the bar
        // shows no share button.
        enableShareButton = plugins != null && !plugins.isEmpty();
        if (enableShareButton) {
            // 设置分享按钮
            options.iconRes = R.drawable.elmetia_preference_share_selector;
            options.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated quick taps are dropped here, so only one popup is built per burst
                    // of clicks.
                    if (Tools.isFastDoubleClick()) {
                        return;
                    }
                    int menuBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.elmetia_menubar_height);
                    activity.getResources().getDimensionPixelSize(R.dimen.elmetia_share_view_height);
                    // The orientation is read through AppContext.getContext(), which must be an
                    // Activity for this cast to succeed.
                    boolean isPortrait = ((Activity) AppContext.getContext()).getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT;

                    // 获取分享内容
                    View anchorView = getContentView();
                    // The share payload carries the topic text and turns on click and success
                    // event tracking under the two fixed event names.
                    ShareParams params = new ShareParams();
                    params.text = model.content;
                    params.clickEvent = "elmetia_sns_share_click";
                    params.successEvent = "elmetia_sns_share_success";
                    params.trackEvents = true;
                    ArrayList<String> screenImages = model.images;
                    // Only the first image is shared: a topic with three images sends
                    // images.get(0), and a topic with none sends no image URL.
                    if (screenImages != null && !screenImages.isEmpty()) {
                        params.imageUrl = screenImages.get(0);
                    }
                    // The popup width follows the page's content view, and the menu bar dimension
                    // is passed as the second size.
                    SharePopup popup = SharePopup.create(activity, anchorView.getWidth(), menuBarHeight, params);
                    View base = anchorView;
                    if (base == null) {
                        base = activity.getWindow().getDecorView();
                    }

                    // In both orientations the popup is dropped below the anchor and then shifted
                    // up by its own height.
                    if (isPortrait) {
                        // 竖屏偏移位置
                        popup.showAsDropDown(base, 0, -popup.getHeight());
                    } else {
                        // 横屏位置
                        popup.showAsDropDown(base, 0, -popup.getHeight());

                    }
                }


            };
        }
        // This page is passed as the bar's ActionListener, so bar actions come back to it.
        return TabbarFactory.createActionBar(context, this, options);
    }

    @Override
    protected void onContentReady(Context context, View root, int style) {
        super.onContentReady(context, root, style);
        ListView listView = (ListView) root.findViewById(R.id.reply_list);
        //设置封闭按钮的显示逻辑
        View tv = root.findViewById(R.id.topic_disable_text);
        View btn = root.findViewById(R.id.topic_details_reply_btn);
        if (!model.locked) {
            btn.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        } else {
            // For a locked topic the listener is cleared as well as the button hidden, so no reply
            // page can be opened from it.
            btn.setOnClickListener(null);
            btn.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }
        //设置listview的header和adapter
        setupListView(root);
        bindList(listView);
        getPullRefreshView().startRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.elmetia_topic_details_page;
    }

    /**
     * Always reports more data, and as a side effect attaches the view returned by getHeaderView
     * as a footer of the reply list.
     */
    @Override
    protected boolean hasMore() {
        ListView list = (ListView) getContentView().findViewById(R.id.reply_list);
        list.addFooterView(getHeaderView());
        return true;
    }

    /**
     * Always allows loading more, and removes that same view from the reply list footers.
     */
    @Override
    protected boolean canLoadMore() {
        ListView list = (ListView) getContentView().findViewById(R.id.reply_list);
        list.removeFooterView(getHeaderView());
        return true;
    }

    /**
     * Only the reply list is reported as an adapter view.
     */
    @Override
    public int[] getAdapterViewIds() {
        return new int[]{R.id.reply_list};
    }

    /**
     * Only the reply button is reported, and its clicks arrive in onClick below.
     */
    @Override
    public int[] getClickViewIds() {
        return new int[]{R.id.topic_details_reply_btn};
    }

    /**
     * topicHeader is null until setupListView runs and again after onDestroy, hence the check.
     */
    @Override
    public void onPause(Context context) {
        super.onPause(context);
        if (topicHeader != null) {
            topicHeader.prepare();
        }
    }

    /**
     * 清理资源
     */
    @Override
    public void onDestroy(Context context) {
        model = null;
        topicHeader = null;
        callback = null;
        super.onDestroy(context);
    }

    /**
     * Reloads on every resume, so returning from the reply page or another page refreshes the
     * replies.
     */
    @Override
    public void onResume(Context context) {
        super.onResume(context);
        reload();
    }

    /**
     * 设置Header的话题的，视图显示
     */
    private void setupListView(View container) {
        final Activity activity = (Activity) getHostContext();
        topicHeader = new ProfileCard(model, this);
        ListView listView = (ListView) container.findViewById(R.id.reply_list);
        listView.addHeaderView(topicHeader.getRootView(), null, false);
        //添加一个footer
        listView.addFooterView(activity.getLayoutInflater().inflate(R.layout.elmetia_page_list_footer_layout, null));
        CardAdapter adapter = new CardAdapter(activity, listView, null);
        listView.setAdapter(adapter);

    }

    /**
     * Only the created-reply event triggers a reload here; every other event is left to the base
     * class.
     */
    @Override
    protected void onDataUpdated(Event event) {
        super.onDataUpdated(event);
        String action = event.name;
        //评论创建成功后进行刷新
        if ("elmetia.notification.community.createdreply".equals(action)) {
            reload();
        }
    }

    /**
     * 从列表中移除评论，并更新话题的评论数
     */
    public void removeReply(ListItem item) {
        model.replyCount--;
        ListView listView = (ListView) getContentView().findViewById(R.id.reply_list);
        CardAdapter adapter = CardAdapter.from(listView);
        adapter.removeItem(item);
        adapter.notifyDataSetChanged();
        if (fromTopicList) {
            //如果是从话题列表进入，而用户的回复动作，导致此话题数量更新，那么这个时候把消息传递给fragment，然后进行刷新
            if (callback != null) {
                callback.onDataChanged();
            }
        } else {
            if (model.replyCount == 0 && LoginSession.currentUser() != null
                    && !model.creator.userId.equals(LoginSession.currentUser().userId)) {
                if (callback != null) {
                    callback.onDataChanged();
                }
            }
        }
    }

    /**
     * Dispatches on the action code, and userdata is cast per code, so a code paired with the
     * wrong payload type throws ClassCastException. Codes 1001 to 1003 go to the topic handlers
     * and 0 to 2 to the reply handlers. Codes 3 and 1004 share the generic action handler, 4 opens
     * userdata as an image URL string, and unknown codes are ignored.
     */
    @Override
    public void onItemAction(ListItem item, int action, Object userdata) {
        switch (action) {
            case 1001:
                deleteTopic((FeedModel) userdata);
                break;
            case 1002:
                reportTopic((FeedModel) userdata);
                break;
            case 1003:
                likeTopic(item, (FeedModel) userdata);
                break;
            case 3:
            case 1004:
                CoreUtils.handleAction(this, userdata);
                break;
            case 4:
                CoreUtils.openImage(null, null, (String) userdata);
                break;
            //评论数据的
            case 1:
                deleteReply(item, (ReplyModel) userdata);
                break;
            case 0:
                reportReply((ReplyModel) userdata);
                break;
            case 2:
                likeReply(item, (ReplyModel) userdata);
                break;
            default:
                break;
        }
    }

    /**
     * The offset is captured before the request, so the callback uses the list size at request
     * time: with 20 replies shown, the call asks for the next 10 starting at offset 20. The
     * last-time value from the base page is sent with it.
     */
    @Override
    protected void loadContent() {
        showLoading();
        final int offset = getCurrentCount();
        // 每页加载10条评论
        int requestId = ForumApi.getReplyList(model.topicId, offset, 10,
                0, 0, getLastTime(),
                new KTNetRequestListener() {
                    @Override
                    public void onNetRequestComplete(KTNetRequest request,
                                                     boolean isSuccess, Object result, Object userData) {
                        hideLoading();
                        // The pull-refresh spinner is stopped on success and failure alike.
                        PullRefreshView ir = (PullRefreshView) getContentView().findViewById(R.id.pullRefreshView);
                        ir.stopRefresh();
                        NamedListParser parser = null;
                        ArrayList<UserInfo> replyList;

                        if (isSuccess) {
                            // A successful result is cast to NamedListParser, and showReplies
                            // later casts each list element to ReplyModel.
                            parser = (NamedListParser) result;
                            replyList = parser.getList();
                            showReplies(replyList, offset);
                        } else {
                            KTError error = (KTError) userData;
                            AppUtils.showToast(error.description);
                        }

                        //更新列表
                        onDataLoaded(parser, !isSuccess, 10);
                    }
                });
        // The request id is registered with the page through addRequestTag.
        addRequestTag(requestId);
    }

    /**
     * 显示评论数据列表
     *
     * @param replies
     */
    private void showReplies(ArrayList<UserInfo> replies, int offset) {
        Activity activity = (Activity) getHostContext();
        int count = replies == null ? 0 : replies.size();
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        // 装载评论数据
        for (int i = 0; i < count; i++) {
            ReplyModel replyModel = (ReplyModel) replies.get(i);
            TopicCell cell = new TopicCell(this, replyModel);
            items.add(cell);
        }
        ListView listview = (ListView) getContentView().findViewById(R.id.reply_list);

        if (!isEmpty(offset)) {
            // The list's adapter is unwrapped because the header and footers make the ListView
            // return a HeaderViewListAdapter rather than the CardAdapter itself.
            CardAdapter cardAdapter = (CardAdapter) ((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter();
            cardAdapter.addItems(items);
            cardAdapter.notifyDataSetChanged();
        } else {
            CardAdapter adapter = new CardAdapter(activity, listview, items);
            listview.setAdapter(adapter);
        }
    }

    /**
     * Only the reply button is handled, and nothing happens unless checkLogin passes.
     */
    @Override
    public void onClick(View v) {
        //发消息
        if (v.getId() == R.id.topic_details_reply_btn) {
            if (CoreUtils.checkLogin(this)) {
                // Registered before opening the reply page so the created-reply event reaches
                // onDataUpdated and reloads the list.
                EventBus.register(this, "elmetia.notification.community.createdreply");
                Context context = getHostContext();
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("model", model);
                // The reply page receives the same FeedModel instance this page holds.
                pushPage(context, new PublishReplyPage(context, null, parameters));

            }
        }

    }

    /**
     * 举报话题
     *
     * @param model
     */
    private void reportTopic(final FeedModel model) {
        //判断是否是自己发的话题
        if (model.creator.isCurrentUser()) {
            AppUtils.showToast(AppContext.getContext().getResources().getString(R.string.kt_community_profile_errcode_reporterror));
            return;
        }
        final Context context = getHostContext();
        String msg = getHostContext().getString(R.string.kt_report_text);
        if (CoreUtils.checkLogin(this)) {
            PermissionDialog.show(context, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //先显示加载对话框
                    showLoading();
                    // The report request is tagged with the page like the other requests.
                    int requestId = ForumApi.reportTopic(model.topicId,
                            new KTNetRequestListener() {
                                @Override
                                public void onNetRequestComplete(KTNetRequest request,
                                                                 boolean isSuccess, Object data, Object userData) {
                                    hideLoading();
                                    if (isSuccess) {
                                        AppUtils.showToast(R.string.kt_report_ok);
                                    } else {
                                        KTError error = (KTError) userData;
                                        AppUtils.showToast(error.description);
                                    }
                                }
                            });
                    addRequestTag(requestId);
                }
            }, true);
        }
    }

    /**
     * 删除话题
     *
     * @param model
     */
    private void deleteTopic(final FeedModel model) {
        if (CoreUtils.checkLogin(this)) {
            final Context context = getHostContext();
            String msg = getHostContext().getString(R.string.kt_report_deletetext);
            PermissionDialog.show(context, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //先显示加载对话框
                    showLoading();
                    int requestId = ForumApi.deleteTopic(model.topicId,
                            new KTNetRequestListener() {
                                @Override
                                public void onNetRequestComplete(KTNetRequest request,
                                                                 boolean isSuccess, Object data, Object userData) {
                                    hideLoading();
                                    if (isSuccess) {
                                        //删除成功了之后，发出通知并关闭页面
                                        EventBus.post(new Event("elmetia.notification.community.deletedtopic"));
                                        AppUtils.showToast(R.string.kt_delete_ok);
                                        exitPage(getHostContext(), null, null);
                                    } else {
                                        CoreUtils.showError(userData);
                                    }
                                }
                            });
                    addRequestTag(requestId);
                }
            }, true);

        }

    }

    /**
     * 评论举报
     *
     * @param model
     */
    private void reportReply(final ReplyModel model) {
        Context context = getHostContext();
        String msg = context.getString(R.string.kt_report_reply_text);
        //判断是否是自己发的评论，是的话不弹出窗口
        if (LoginSession.currentUser() != null && model.creator.getId().equals(LoginSession.currentUser().getId())) {
            AppUtils.showToast(AppContext.getContext().getResources().getString(R.string.kt_community_profile_errcode_reporterror));
            return;
        }
        if (CoreUtils.checkLogin(this)) {
            PermissionDialog.show(context, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoading();
                    // replyId is a string parsed to long here, so a non-numeric id throws
                    // NumberFormatException inside the dialog click.
                    ForumApi.reportReply(Long.parseLong(model.replyId),
                            new KTNetRequestListener() {
                                @Override
                                public void onNetRequestComplete(KTNetRequest request,
                                                                 boolean isSuccess, Object data, Object userData) {
                                    hideLoading();
                                    if (isSuccess) {
                                        AppUtils.showToast(R.string.kt_report_ok);
                                    } else {
                                        KTError error = (KTError) userData;
                                        AppUtils.showToast(error.description);
                                    }
                                }
                            });
                }
            }, true);
        }
    }

    /**
     * 评论点赞
     *
     * @param model
     */
    private void likeReply(final ListItem item, final ReplyModel model) {
        //判断是否是自己的评论
        if (model.creator.isCurrentUser()) {
            AppUtils.showToast(AppContext.getContext().getResources().getString(R.string.kt_community_profile_errcode_alist));
            return;
        }
        if (CoreUtils.checkLogin(this)) {
            showLoading();
            // replyId is parsed to long and sent with the reply's topic id.
            int requestId = ForumApi.likeReply(Long.parseLong(model.replyId), model.topicId,
                    new KTNetRequestListener() {
                        @Override
                        public void onNetRequestComplete(KTNetRequest request,
                                                         boolean isSuccess, Object data, Object userData) {
                            hideLoading();
                            if (isSuccess) {
                                model.likeCount++;
                                AppUtils.showToast(R.string.kt_like_ok);
                                item.updateState(1, 0, null);
                                EventBus.post(new Event("elmetia.notification.community.likedreply"));
                            } else {
                                KTError error = (KTError) userData;
                                AppUtils.showToast(error.description);
                            }
                        }
                    });
            addRequestTag(requestId);
        }
    }

    /**
     * 删除评论
     *
     * @param model
     */
    private void deleteReply(final ListItem item, final ReplyModel model) {
        if (CoreUtils.checkLogin(this)) {
            //点击确定后 进行删除的事件
            final Context context = getHostContext();
            String msg = context.getString(R.string.kt_community_items_delete);
            PermissionDialog.show(context, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoading();
                    //删除成功后，从列表中移除该评论
                    int requestId = ForumApi.deleteReply(model.topicId,
                            Long.parseLong(model.replyId),
                            new KTNetRequestListener() {
                                @Override
                                public void onNetRequestComplete(KTNetRequest request,
                                                                 boolean isSuccess, Object data, Object userData) {
                                    hideLoading();
                                    if (isSuccess) {
                                        removeReply(item);
                                        EventBus.post(new Event("elmetia.notification.community.deletedreply"));
                                        AppUtils.showToast(R.string.kt_report_deleteok);
                                    } else {
                                        KTError error = (KTError) userData;
                                        AppUtils.showToast(error.description);
                                    }
                                }
                            });
                    addRequestTag(requestId);
                }
            }, true);

        }
    }

    /**
     * 话题点赞
     *
     * @param model
     */
    private void likeTopic(final ListItem item, final FeedModel model) {
        if (CoreUtils.checkLogin(this)) {
            showLoading();
            int requestId = ForumApi.likeTopic(String.valueOf(model.topicId), new KTNetRequestListener() {
                @Override
                public void onNetRequestComplete(KTNetRequest request,
                                                 boolean isSuccess, Object data, Object userData) {
                    hideLoading();
                    if (isSuccess) {
                        model.likeCount++;
                        item.updateState(1, 0, null);
                        AppUtils.showToast(R.string.kt_like_ok);
                        EventBus.post(new Event("elmetia.notification.community.likedtopic"));
                    } else {
                        KTError error = (KTError) userData;
                        // Failures are logged with the error code before the toast shows the
                        // description.
                        KTLog.d("YpTopicDetailsPage",
                                "postIsLikeTopic failed, errorCode = " + error.code);
                        AppUtils.showToast(error.description);
                    }
                }
            });
            addRequestTag(requestId);
        }
    }
}
