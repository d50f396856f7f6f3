/*
 * Lets a signed-in user write a text reply to a feed topic, with one image at most, and send it
 * through ForumApi.createReply. Tapping the add-image view hides the keyboard and posts message 0
 * after 200 ms. The handler opens ImagePicker only while the image cache is empty. showImage then
 * inflates an attachment row, and cacheImage stores the JPEG bytes under the picked path and posts
 * a thumbnail back as message 2. The send icon in the header runs submitReply, which uploads the
 * cached bytes with the text and, on success, updates the reply counters and closes the page.
 */
package com.elmetia.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.event.Event;
import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KeyboardUtil;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.d.api.ForumApi;
import com.elmetia.login.LoginSession;
import com.elmetia.model.FeedModel;
import com.elmetia.open.KTError;
import com.elmetia.res.ResourceIds.DimenRes;
import com.elmetia.res.ResourceIds.DrawableIds;
import com.elmetia.res.ResourceIds.IdRes;
import com.elmetia.res.ResourceIds.LayoutRes;
import com.elmetia.res.ResourceIds.StringRes;
import com.elmetia.tools.ImagePicker;
import com.elmetia.tools.AppUtils;
import com.elmetia.page.BaseItemView;
import com.elmetia.widget.TextLimitWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PublishReplyPage extends BaseItemView {

	/**
	 * The topic being replied to, read from the "model" entry of the page data and cleared in
	 * onDestroy.
	 */
	private FeedModel model;
	/**
	 * Picked images as JPEG bytes, keyed by source path. It is a LinkedHashMap, so submitReply
	 * sends the images in pick order. getImageCache creates it lazily and onDestroy drops it.
	 */
	private LinkedHashMap<String, byte[]> replyImageCache;

	public PublishReplyPage(Context context, Intent intent,
			HashMap<String, Object> data) {
		super(context, intent, data);

		// model must be non-null. submitReply reads model.topicId and, on success, increments
		// model.replyCount.
		model = (FeedModel) data.get("model");
	}

	@Override
	public int[] getClickViewIds() {
		return new int[] { IdRes.reply_add_image };
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.publish_reply;
	}

	@Override
	public void onDestroy(Context context) {
		// Dropping the cache releases the encoded image bytes; getImageCache would build a fresh
		// empty map if it were used again.
		replyImageCache = null;
		model = null;
		super.onDestroy(context);
	}

	@Override
	protected View createHeaderView(Context context) {

		TabbarFactory.BarOptions opt = new TabbarFactory.BarOptions();
		opt.iconRes = DrawableIds.send_icon;
		opt.leftEnabled = true;
		opt.iconStyle = 1;
		// The header's send icon is the only trigger for submitReply.
		opt.clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitReply();

			}
		};

		return TabbarFactory.createActionBar(context, this, opt);
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);

		EditText inputView = (EditText) view.findViewById(IdRes.reply_input);
		inputView.setMaxLines(1000);

		View attachedView = view.findViewById(IdRes.reply_attached_layout);
		View addPictureView = view.findViewById(IdRes.reply_add_image);
		// The page starts with no attachment row showing and the add button visible; showImage and
		// the delete handler swap these two views.
		attachedView.setVisibility(View.GONE);
		addPictureView.setVisibility(View.VISIBLE);

		TextView textlimitView = (TextView) view.findViewById(IdRes.text_limit);
		// The host context must be an Activity here, or this cast throws ClassCastException.
		Activity activity = (Activity) getHostContext();
		TextLimitWatcher textWatcher = new TextLimitWatcher(activity);
		textWatcher.attach(inputView, textlimitView,
				1000);
	}

	@Override
	public void onHide(Context context) {
		super.onHide(context);
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {

		// Message 0 arrives from onClick 200 ms after the keyboard is hidden. The picker opens
		// only while no image is cached, so a second image cannot be added until the first is
		// deleted.
		case 0:

			if(getImageCache().size() < 1){
				final Activity activity = (Activity)getHostContext();
				ImagePicker.pick(activity, getContentView(), true, false,
						new ImagePicker.Callback() {

							@Override
							public void onImagePicked(byte mediaType, Bitmap image,
									String path) {
								if(image!=null){
									// This showLoading is matched by the hideLoading at the start
									// of showImage.
									showLoading();
									showImage(image, path);
									View rootView = getContentView();
									rootView.findViewById(
											IdRes.reply_add_image).setVisibility(
											View.GONE);
									rootView.findViewById(IdRes.reply_attached_layout)
											.setVisibility(View.VISIBLE);
								}
							}

						});
			}
			break;
		// Message 2 carries the thumbnail from cacheImage. A null thumbnail leaves the preview
		// unchanged, and an attachment deleted in the meantime has no preview left.
		case 2:
			final Bitmap image = (Bitmap) (msg.obj);
			ImageView preview = (ImageView) getContentView().findViewById(IdRes.attachment_preview);
			if (image != null && preview != null)
				preview.setImageBitmap(image);
			break;

		}

		// Both handled cases still fall through to the base handler.
		return super.handleMessage(msg);
	}

	/**
	 * Adds an attachment row for a newly picked path. For a path already in the cache, it only
	 * hides the loading indicator.
	 */
	private void showImage(Bitmap bitmap, final String path) {
		final Activity activity = (Activity) getHostContext();
		hideLoading();

		if (!getImageCache().containsKey(path)) {
			final View root = getContentView();
			final ViewGroup attachmentContainer = (ViewGroup) root
					.findViewById(IdRes.reply_image_container);
			final View pictureView = activity.getLayoutInflater().inflate(
					LayoutRes.attachment_item, attachmentContainer, false);
			final ImageView picturePreview = (ImageView) pictureView
					.findViewById(IdRes.attachment_preview);
			final ImageView deleteButton = (ImageView) pictureView
					.findViewById(IdRes.attachment_delete);
			final View addButton = root.findViewById(IdRes.reply_add_image);
			// Delete removes the row and its cache entry, hides the attachment layout and brings
			// back the add button, which lets case 0 open the picker again.
			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					attachmentContainer.removeView(pictureView);
					getImageCache().remove(path);

					root.findViewById(IdRes.reply_attached_layout)
							.setVisibility(View.GONE);
					addButton.setVisibility(View.VISIBLE);

				}
			});

			// Tapping the preview opens the full cached JPEG bytes for this path, not the
			// thumbnail.
			picturePreview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					byte[] data = getImageCache().get(path);
					CoreUtils.openImage(data, null, null);
				}
			});

			attachmentContainer.addView(pictureView);

			addButton.setVisibility(View.GONE);

			// Caching comes last, after the row is in the container, so the thumbnail posted as
			// message 2 has a preview view to fill.
			cacheImage(path, bitmap);
		}
	}

	/**
	 * Encodes the image to JPEG at quality 60 and caches it on the UI thread, so a delete or a send
	 * right after the pick finds it; a thumbnail of attachment_thumb_size is built off the UI
	 * thread and posted back as message 2.
	 */
	private void cacheImage(final String path, final Bitmap image) {
		final byte[] content = BitmapUtil.bitmapToJpeg(image, 60);
		getImageCache().put(path, content);
		synchronized (this) {
			// Build the thumbnail off the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs on the new thread. The thumbnail is scaled from the JPEG bytes, not
					// from the original bitmap, and is bounded by attachment_thumb_size on both
					// sides.
					int dimen = getHostContext().getResources().getDimensionPixelSize(DimenRes.attachment_thumb_size);
					Bitmap image = BitmapUtil.optimizeBitmap(content, dimen, dimen);
					getHandler().obtainMessage(
							2, image)
							.sendToTarget();

				}
			}).start();
			
			

			
		}
	}

	@Override
	public void onClick(View v) {

		// The picker is not opened directly: the keyboard is hidden first and message 0 follows
		// after a delay.
		final int id = v.getId();
		if (id == IdRes.reply_add_image) {
			KeyboardUtil.hideKeyboard(v);
			getHandler().sendEmptyMessageDelayed(
					0, 200);
		}
	}

	/**
	 * Lazily creates the cache, so callers never see null, even after onDestroy has cleared the
	 * field.
	 */
	private HashMap<String, byte[]> getImageCache() {
		if (replyImageCache == null) {
			replyImageCache = new LinkedHashMap<String, byte[]>();
		}

		return replyImageCache;
	}

	/**
	 * Returns false and shows the reply_empty toast for null or zero-length text. Text of only
	 * spaces, such as "  ", has length 2 and passes.
	 */
	private boolean validateText(String content) {
		Activity activity = (Activity) getHostContext();
		boolean res = true;
		if (content == null || content.length() < 1
				|| TextUtils.isEmpty(content)) {
			res = false;
			AppUtils.showToast(StringRes.reply_empty);
		}
		return res;
	}

	private void submitReply() {
		// CoreUtils.checkLogin gates the whole submit. Nothing is validated or sent when it
		// returns false.
		if (!CoreUtils.checkLogin(this))
			return;

		EditText inputView = (EditText) getContentView().findViewById(IdRes.reply_input);
		if (validateText(inputView.getEditableText().toString())) {

			Activity activity = (Activity) getHostContext();

			String content = inputView.getEditableText().toString();

			showLoading();
			KeyboardUtil.hideKeyboard(getContentView());

			ArrayList<byte[]> imageCache = new ArrayList<byte[]>();
			// Values of the LinkedHashMap come out in insertion order, so images upload in the
			// order they were picked; an empty cache sends an empty list.
			for (byte[] value : getImageCache().values()) {
				imageCache.add(value);
			}
			addRequestTag(ForumApi.createReply(content, imageCache,
							model.topicId, new KTNetRequestListener() {
								public void onNetRequestComplete(
										KTNetRequest req, boolean isSuccess,
										Object result, Object userData) {
									hideLoading();

									// On success, the topic's reply count and the current user's
									// reply count each go up by one, an event announces the new
									// reply, and the page exits. On failure, userData is read as a
									// KTError and its description is toasted, and the text and
									// image stay in place for another try.
									if (isSuccess) {
										model.replyCount ++;
										LoginSession.currentUser().replyCount ++ ;
										EventBus.post(new Event(
												"elmetia.notification.community.createdreply"));
										exitPage(getHostContext(), null, null);
									} else {
										KTError error = (KTError) userData;

										AppUtils.showToast(error.description);
									}
								};
							}));

		}

	}

}
