/*
 * Runs in-app purchases across three threads. pay posts the request to a Handler that calls
 * sendBuyRequest, and it starts a waiter thread that blocks on _payThreadMonitor. Results come in
 * through sendPayResponseMessage or payResponse and are queued and signalled under the monitor.
 * The waiter then forwards one result to IapListener.nativePayResponse on the GL thread. init must
 * run first, because posting is skipped while the handler is null.
 */
package com.gc.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.raldanex.thirdSdk.Facade;
import com.raldanex.thirdSdk.Log;
import com.zwmobi.mmd.Cell;
import com.elmefen.sdk.Sdk;

import java.util.LinkedList;

public class IapManager
{
	private static IapManager _instance = null;
	private static final int MSG_BUY = 1;
	private static final int MSG_ON_BACK_PRESSED = 2;
	private static final int MSG_MORE_GAME = 3;
	private Handler _handler = null;
	private IapListener _iapListener = null;
	private Activity _mainActivity = null;

	/**
	 * Holds responses not yet taken by a waiter; it is guarded by _payThreadMonitor, as is
	 * _wasSignalled.
	 */
	LinkedList<IapResponseInfo> _iapResponseQueue = new LinkedList<IapResponseInfo>();
	Object _payThreadMonitor = new Object();
	boolean _wasSignalled = false;

	/**
	 * Queues the response and wakes one waiting thread. Setting the flag before notify lets a
	 * waiter that has not yet started waiting still see the signal.
	 */
	private void doNotifyPayResponse(IapResponseInfo a_IapResponse) {
		synchronized (_payThreadMonitor) {
			_iapResponseQueue.add(a_IapResponse);
			_wasSignalled = true;
			_payThreadMonitor.notify();
			return;
		} // end of synchronized block
	}

	/**
	 * Blocks until signalled, then takes at most one queued response. The flag stays set while
	 * responses remain queued, so several arriving before a waiter runs are each picked up.
	 */
	private void
	doWaitPayResponse()
	{
		IapResponseInfo ret = null;
		synchronized(_payThreadMonitor) {
			while(true) {
				if(_wasSignalled) {
					if(_iapResponseQueue.size() > 0) {
						ret = _iapResponseQueue.getFirst();
						_iapResponseQueue.removeFirst();
					}
					// Example: with three responses queued, taking one leaves two, so the flag
					// stays true and the next waiter returns without waiting.
					_wasSignalled = _iapResponseQueue.size() > 0;
					break;
				} else {
					try {
						// wait releases the monitor so doNotifyPayResponse can enter; after an
						// interrupt, the loop simply checks the flag again.
						_payThreadMonitor.wait();
					} catch(InterruptedException e){
						System.out.println("spin lock exception:" + e.toString());
					}
				}
			}
			if(null != ret) {
				Log.i("handle pay response, in doWaitPayResponse method, thread-id:" + Thread.currentThread().getId());

				final IapResponseInfo finalInfo = ret;
				// The native callback runs on the GL thread rather than on this waiter thread;
				// only the posting happens while the monitor is held.
				Cell.pthis.runOnGLThread(new Runnable(){
					@Override
					public void run()
					{
						IapListener.nativePayResponse(finalInfo.productId, finalInfo.resultCode, finalInfo.paySource);
					}
				});
			}
		} // end of synchronized block
	}

	public static IapManager getInstance()
	{
		if (_instance == null) {
			_instance = new IapManager();
		}
		return _instance;
	}

	public static void purgeInstance()
	{
		if (_instance != null) {
			_instance = null;
		}
	}

	/**
	 * Handler() takes the Looper of the thread that calls init, so the buy, back-press and
	 * more-game actions all run on that thread.
	 */
	private void initHandler()
	{
		_handler = new Handler() {
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case MSG_BUY:
					ProductMessageInfo productMsgInfo = (ProductMessageInfo) msg.obj;
					sendBuyRequest(productMsgInfo);
					break;

				case MSG_ON_BACK_PRESSED:
					Facade.getInstance().getCurrentActivity().onKeybackPressed(_mainActivity);
					break;

				// Any unknown message ID also falls through to the more-game action.
				case MSG_MORE_GAME:
				default:
					Facade.getInstance().getCurrentActivity().moreGame(_mainActivity);
					break;
				}
			}
		};
	}

	public void init(Activity activity)
	{
		initHandler();
		// The listener's constructor registers it with the SDK's current IAP, which is what routes
		// results into payResponse.
		_iapListener = new IapListener(activity);
		_mainActivity = activity;
	}

	private static void handlePayByMainThread(ProductMessageInfo a_productMsgInfo)
	{
		if ((_instance != null) && (_instance._handler != null)) {
			Common.logI("IapManager::post message:" + MSG_BUY);

			Message msg = _instance._handler.obtainMessage();
			msg.what = MSG_BUY;
			msg.obj = a_productMsgInfo;
			_instance._handler.sendMessage(msg);
		}
	}

	private static void postMessageForCallMethod(int a_msgId) {
		if ((_instance != null) && (_instance._handler != null)) {
			Common.logI("IapManager::post message:" + a_msgId);

			Message msg = _instance._handler.obtainMessage();
			msg.what = a_msgId;
			_instance._handler.sendMessage(msg);
		}
	}

	/**
	 * Returns at once. The buy is posted to the handler, and the response is awaited on a new
	 * thread, one per call, and each thread takes one queued response.
	 */
	public static void pay(String a_productId, boolean a_CanRepeatedBuy, int a_payQuantity)
	{
		ProductMessageInfo productMsgInfo = new ProductMessageInfo();
		productMsgInfo.productId = a_productId;
		productMsgInfo.canRepeatedBuy = a_CanRepeatedBuy;
		productMsgInfo.quantity = a_payQuantity;

		Log.i("pay method, thread id:" + Thread.currentThread().getId());

		handlePayByMainThread(productMsgInfo);
		waitPayResponseInPayThread();
	}

	public static void onBackPressed()
	{
		postMessageForCallMethod(MSG_ON_BACK_PRESSED);
	}

	public static void thirdMoreGame()
	{
		postMessageForCallMethod(MSG_MORE_GAME);
	}

	private static void waitPayResponseInPayThread()
	{
		if(null != _instance)
		{
			//
			// use thread to wait the method exit, not block the current thread
			//
			Thread t = new Thread(new Runnable() {
				public void run()
				{
					_instance.doWaitPayResponse();
				}
			});

			t.start();
		}
	}

	public void sendPayResponseMessage(IapResponseInfo a_IapResponse)
	{
		doNotifyPayResponse(a_IapResponse);
	}

	/**
	 * Takes the same path as the listener's payResponse, for callers that hold the manager instead
	 * of the listener.
	 */
	public void payResponse(String a_productId, int a_resultCode, int a_paySource)
	{
		IapResponseInfo iapResponseInfo = new IapResponseInfo(a_productId, a_resultCode, a_paySource);
		IapManager.getInstance().sendPayResponseMessage(iapResponseInfo);
	}

	/**
	 * Maps the product ID to a price and a display name, then passes both to Sdk.pay. For example,
	 * "3" gives 1200. An ID not in the list keeps price 0 and an empty name.
	 */
	private void sendBuyRequest(ProductMessageInfo a_msgInfo)
	{
		Log.i("IapManager.sendBuyRequest, thread id:" + Thread.currentThread().getId());
		String payCode = a_msgInfo.productId;
		String priceName = "";
		int price = 0;

		if("1".equals(payCode)) {
			price = 600;
			priceName = "首充双倍礼包";
		} else if("2".equals(payCode)) {
			price = 600;
			priceName = "6个钻石";
		} else if("3".equals(payCode)) {
			price = 1200;
			priceName = "12个钻石(另赠1个)";
		} else if("xiaomi001".equals(payCode)) {
			price = 1800;
			priceName = "18个钻石(另赠2个)";
		} else if("xiaomi002".equals(payCode)) {
			price = 3000;
			priceName = "30个钻石(另赠5个)";
		} else if("xiaomi003".equals(payCode)) {
			price = 3000;
			priceName = "解锁1-10关";
		}

        Sdk.getSdk();
        Sdk.pay(payCode, price, "com.zwmobi.mmd.pay", priceName, "");
	}
}
