package com.elmetia.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.PrefsUtil;
import com.elmetia.core.api.GameApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.MessageState;
import com.elmetia.model.NotificationModel;
import com.elmetia.model.UserInfo;
import com.elmetia.model.UserModel;
import com.elmetia.notice.NoticeManager;
import com.elmetia.open.ElmeTia;
import com.elmetia.parser.response.MessageListResponse;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The community's central state.
 */
public class CoreManager {

	private static CoreManager instance;

	/**
	 * Pushed notices waiting to pop up, the first one next.
	 */
	public static final ArrayList<NotificationModel> pendingNotices = new ArrayList<NotificationModel>();

	/**
	 * Events held back while notices show; the last one is dispatched when they are done.
	 */
	public static final ArrayList<Event> pendingEvents = new ArrayList<Event>();

	private final Observer loginObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			// While logged out, neither event does anything.
			if (LoginSession.isLoggedIn()) {
				// A resume only refreshes the badges; a login also pulls the notices.
				if (((Event) data).matches("elmetia.notification.account.loginstatuschanged")) {
					fetchNotices();
				}
				queryState();
			}
		}
	};

	/**
	 * The time of the last state reply; the next query asks for what is new since then.
	 */
	private long stateTime;

	public static synchronized CoreManager getInstance() {
		if (instance == null) {
			instance = new CoreManager();
		}
		return instance;
	}

	/**
	 * Remembers the SNS the user signed in with, so the login page offers it first next time
	 * (read back as "last_sns_name").
	 */
	public void onSnsLoginSuccess(UserModel account, String snsName) {
		PrefsUtil.apply(PrefsUtil.getEditor(AppContext.getContext()).putString("last_sns_name", snsName));
	}

	/**
	 * From now on each login pulls the latest messages and pops up the pushed ones, and each login
	 * and resume of the game turns on the badges of new messages and friend requests.
	 */
	public void watchNotices() {
		// Drops any earlier registration first, so repeated calls do not stack observers.
		EventBus.unregister(loginObserver);
		EventBus.register(loginObserver, "elmetia.notification.account.loginstatuschanged");
		EventBus.register(loginObserver, "elmetia.notification.core.activity.resume");
	}

	private void queryState() {
		GameApi.queryMessageState(stateTime, new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
				if (success) {
					MessageState state = (MessageState) result;
					// Starts at 0 before any reply. Only a successful reply moves it, so a failed
					// query asks for the same span again.
					stateTime = state.time;
					// This only turns badges on; a reply with zero counts leaves a set badge as it
					// is.
					if (state.messages > 0) {
						CoreFeatures.setFlag(1, true);
					}
					if (state.friendRequests > 0) {
						CoreFeatures.setFlag(4, true);
					}
				}
			}
		});
	}

	/**
	 * Unread messages are the pushed notices; they queue up and the first one shows.
	 */
	private void fetchNotices() {
		GameApi.getLatestMessages("0", new KTNetRequestListener() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object error) {
				// A failed pull leaves the queue as it was.
				if (!success) {
					return;
				}
				for (UserInfo item : ((MessageListResponse) result).getList()) {
					NotificationModel notice = (NotificationModel) item;
					// Only notices with status "0" are queued. The msgId check keeps a repeated
					// login from queuing the same notice twice.
					if ("0".equals(notice.status) && !isPending(notice.msgId)) {
						pendingNotices.add(notice);
					}
				}
				// Also runs when the queue only holds notices from an earlier pull.
				if (!pendingNotices.isEmpty()) {
					NoticeManager.login(0, null);
				}
			}
		});
	}

	private static boolean isPending(String msgId) {
		for (NotificationModel notice : pendingNotices) {
			if (notice.msgId.equals(msgId)) {
				return true;
			}
		}
		return false;
	}

	public void dispatch(Event event) {
		// Clearing first drops the events held back so far, so only this event goes out.
		pendingEvents.clear();
		EventBus.post(event);
	}

	/**
	 * A deeplink leads back into the game: the community closes and the link is opened by the
	 * app that handles it, if one does.
	 */
	public void openDeeplink(String deeplink) {
		ElmeTia.dismiss();
		Context context = AppContext.getContext();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
		// With no app for the link, it is dropped quietly instead of startActivity throwing.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}
