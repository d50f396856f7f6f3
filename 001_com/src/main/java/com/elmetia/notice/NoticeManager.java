/*
 * Shows one pending notice at a time in a full-screen dialog, using static state shared with
 * NoticePage. login() takes the first notice from CoreManager.pendingNotices and, when the feature
 * is enabled, posts a LoginRequest to a main-looper Handler that calls show(). show() builds a
 * NoticePage inside the shared PageView, wraps it in a NoticeDialog and wires the close button.
 * The page action and the close button both report cancellation, drop the handled notice and then
 * either chain a new login() or clear the queue and dispatch the latest pending event. dismiss()
 * tears everything down and resets the static fields.
 */
package com.elmetia.notice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.elmetia.analytics.Analytics;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreManager;
import com.elmetia.model.AppConstants;
import com.elmetia.model.NotificationModel;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.res.ResourceIds;
import com.elmetia.tracker.NoticeTracker;
import com.elmetia.widget.PageView;

import java.util.Observable;
import java.util.Observer;

public class NoticeManager{
    /**
     * Public, and NoticePage writes it too; while it is true login() does nothing, so a second
     * call cannot open a second dialog.
     */
    public static boolean    loginInProgress = false;
    /**
     * Each login() decrements this, and a chained login needs it above zero. Starting from 1, the
     * first login() leaves 0, so the handlers clear the queue instead of chaining. The clear path
     * and dismiss() set it back to 1.
     */
    private static int       loginRetries    = 1;

    static {
        // Registered once, when the class is initialized, for the activity-resume event name.
        EventBus.register(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data != null && data instanceof Event) {
                    Event event = (Event) data;

                }
            }
        }, "elmetia.notification.core.activity.resume");
    }

    private static PageView               contentView;
    private static NotificationModel currentNotice;

    /**
     * Creates the shared PageView on first use under the class lock; dismiss() sets it back to
     * null, so the next call builds a fresh one.
     */
    public static PageView getContentView(){
        synchronized (NoticeManager.class) {
            if (contentView == null) {
                contentView = new PageView(AppContext.getContext());

            }
            return contentView;
        }
    }

    static NoticeDialog                   dialog;

    public static void login(int loginType, KTAccountManager.KTLoginListener listener) {
        if (!loginInProgress) {
            loginInProgress = true;
            loginRetries--;
            // Takes the first pending notice; get(0) throws on an empty list, so a notice must be
            // queued before calling.
            currentNotice = CoreManager.pendingNotices.get(0);
            // With the feature off, the listener is told of the failure synchronously and no
            // dialog is shown, so no login stays in progress.
            if (!AppConstants.isFeatureEnabled()) {
                loginInProgress = false;
                if (null != listener) {
                    KTError error = new KTError("ElmeTia Feature is disabled in portal side", "ElmeTia Feature is disabled in portal side",
                            "ElmeTia Feature is disabled in portal side");
                    listener.onLoginResult(false, null, error);
                }
            } else {
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.showDialog = true;
                loginRequest.listener = listener;
                loginRequest.skipLogin = false;
                loginRequest.loginType = loginType;
                // The handler is bound to the main looper, so show() runs on the UI thread
                // whatever thread calls login().
                Handler handler = createHandler();
                handler.sendMessage(handler.obtainMessage(0, loginRequest));
            }
        }
    }

    /**
     * Only login type 1 changes the background; other types keep the layout's own.
     */
    private static void applyBackground(Context context, View rootView, LoginRequest request) {
        if (request.loginType == 1) {
            rootView.findViewById(ResourceIds.IdRes.gx).setBackgroundResource(ResourceIds.DrawableIds.cm);
        }
    }

    /**
     * NOTE : this method must be invoked within UI thread
     *
     * @param request
     */
    public static void show(final LoginRequest request) {
        final Context context = AppContext.getContext();
        final PageView contentView = getContentView();
        NoticePage.ActionListener actionListener = new NoticePage.ActionListener() {

            @Override
            public void onAction(boolean interruptLogin, NotificationModel notice) {
                NoticeTracker.getInstance().markHandled(notice);
                // The flag takes the page's value, so an action passing false lets the next
                // login() proceed.
                loginInProgress = interruptLogin;
                if (null != request.listener) {
                    KTError error = new KTError("Cancelled", "Cancelled", "Cancelled");
                    request.listener.onLoginResult(false, null, error);
                }
                // Taken off first, so the next login() picks the following notice.
                CoreManager.pendingNotices.remove(notice);
                if (CoreManager.pendingNotices.size() > 0 && loginRetries > 0) {
                    // Chained logins pass no listener, so only the first caller hears a result.
                    login(request.loginType, null);

                } else {
                    CoreManager.pendingNotices.clear();
                    loginRetries = 1;
                    if (CoreManager.pendingEvents.size() > 0) {
                        // Only the most recent pending event is dispatched.
                        CoreManager.getInstance().dispatch(CoreManager.pendingEvents.get(CoreManager.pendingEvents.size() - 1));
                    }
                }
            }
        };

        NoticePage dialogPage = new NoticePage(AppContext.getContext(), currentNotice, request, actionListener);

        contentView.open(context, dialogPage, null, null);

        // AppContext must hold an Activity here, as its layout inflater is used.
        Activity activity = (Activity) context;

        final NoticeDialog dialog = new NoticeDialog(context, contentView);

        request.dialog = dialog;
        ViewGroup rootView = (ViewGroup) activity.getLayoutInflater().inflate(ResourceIds.LayoutRes.aW, null);
        NoticeManager.dialog = dialog;

        dialog.setContentView(rootView);
        applyBackground(context, rootView, request);
        View cancelButton = rootView.findViewById(ResourceIds.IdRes.gl);

        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The window is sized to the whole display, then the width is set again through the layout
        // params.
        dialogWindow.setLayout(display.getWidth(), display.getHeight());
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);

        dialog.show();

        ViewGroup viewContainer = (ViewGroup) rootView.findViewById(ResourceIds.IdRes.dF);
        ViewGroup parent = (ViewGroup) contentView.getView().getParent();
        // A View can have only one parent, so the shared content view is detached from any earlier
        // container before being added.
        if (parent != null && parent.indexOfChild(contentView.getView()) != -1) {
            parent.removeView(contentView.getView());
        }
        viewContainer.addView(contentView.getView());

        // decide if show cross button
        if (request.showDialog) {
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    NoticeTracker.getInstance().markHandled(currentNotice);
                    loginInProgress = false;
                    // Taken off before close() clears currentNotice, so the next login() picks
                    // the following notice.
                    CoreManager.pendingNotices.remove(currentNotice);
                    close();
                    if (null != request.listener) {
                        KTError error = new KTError("Cancelled", "Cancelled", "Cancelled");
                        request.listener.onLoginResult(false, null, error);
                    }
                    if (CoreManager.pendingNotices.size() > 0 && loginRetries > 0) {
                        login(request.loginType, null);

                    } else {
                        CoreManager.pendingNotices.clear();
                        loginRetries = 1;
                        if (CoreManager.pendingEvents.size() > 0) {
                            CoreManager.getInstance().dispatch(CoreManager.pendingEvents.get(CoreManager.pendingEvents.size() - 1));
                        }
                    }
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        Analytics.trackNotice(context);
    }

    /**
     * Tears down the page and the dialog and resets every static field, so the next login() starts
     * clean with one retry.
     */
    public static void dismiss() {
        if (contentView != null) {
            contentView.destroy(AppContext.getContext());
        }
        if (dialog != null) {
            dialog.dismiss(AppContext.getContext());

        }
        dialog = null;
        currentNotice = null;
        loginInProgress = false;
        loginRetries = 1;
        contentView = null;
    }

    public static void close() {
        dismiss();
    }

    /**
     * Message 0 carries a LoginRequest to show. Message 1 closes the dialog and releases the
     * context, but only while a login is in progress. Returning false lets the Handler's own
     * handleMessage run after this callback.
     */
    private static Handler createHandler() {
        return new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        show((LoginRequest) msg.obj);
                        break;
                    case 1:
                        if (loginInProgress) {
                            dismiss();
                            loginInProgress = false;
                            AppContext.release();
                        }
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
