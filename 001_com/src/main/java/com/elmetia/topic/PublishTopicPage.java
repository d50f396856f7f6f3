/*
 * Lets a signed-in user compose a new forum topic, with one image at most, and send it through
 * ForumApi.createTopic; the category comes from the "category-id" intent extra. A single
 * attachment row is inflated once in onViewCreated and reused. Images reach it from the picker
 * opened by the add-image button (message 2 after 300 ms), or from ExternalPublish, whose picker
 * or "ui-path" image arrives as message 1. attachImage stores the JPEG bytes keyed by path, and
 * the thumbnail comes back as message 3. The header send icon runs submitTopic, which uploads the
 * text and cached images and closes the page on success.
 */
package com.elmetia.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kryptanium.event.EventBus;
import com.kryptanium.net.KTNetRequest;
import com.kryptanium.net.KTNetRequestListener;
import com.kryptanium.util.KeyboardUtil;
import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.tabbar.TabbarFactory;
import com.elmetia.core.tabbar.ActionRouter;
import com.elmetia.core.tabbar.CoreUtils;
import com.elmetia.d.api.ForumApi;
import com.elmetia.login.LoginSession;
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
import java.util.Map.Entry;

public class PublishTopicPage extends BaseItemView{
	
	/**
	 * Category sent with the topic; it is 0 when the intent is null or has no "category-id" extra.
	 */
	private int categoryId = 0;

	/**
	 * The one attachment row and its parts, created in onViewCreated and reused for every pick.
	 * attachImage needs them set, so images can be attached only after the view exists.
	 */
	ViewGroup attachmentContainer;
	View pictureView;
	ImageView picturePreview;
	ImageView deleteButton;
	
	@Override
	protected int getLayoutId() {
		return LayoutRes.publish_topic;
	}
	
	/**
	 * JPEG bytes of attached images keyed by source path, kept in insertion order. getImageCache
	 * builds it lazily and onDestroy clears it.
	 */
	private LinkedHashMap<String, byte[]> imageCache;
	public PublishTopicPage(Context context, Intent intent, HashMap<String, Object> data) {
		super(context, intent, data);
		
		categoryId = intent==null?0:intent.getIntExtra("category-id", 0);
	}
	
	@Override
	public int[] getClickViewIds() {
		return new int[]{IdRes.topic_add_image};
	}
	
	@Override
	public void onDestroy(Context context) {
		imageCache = null;
		super.onDestroy(context);
	}

	@Override
	protected View createHeaderView(Context context) {
		
		TabbarFactory.BarOptions opt = new TabbarFactory.BarOptions();
		opt.leftEnabled = true;
		opt.iconRes = DrawableIds.send_icon;
		opt.iconStyle = 1;
		opt.clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitTopic();
				
			}
		};
		
		return TabbarFactory.createActionBar(context, this, opt);
	}
	
	/**
	 * A null bitmap is ignored. Otherwise the image is attached and the add button is swapped for
	 * the image container.
	 */
	private void showImage(Bitmap bitmap, String path){
		if(bitmap != null){
			attachImage(bitmap, path);
			getContentView().findViewById(IdRes.topic_add_image).setVisibility(View.GONE);
			getContentView().findViewById(IdRes.topic_image_container).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Encodes and caches the image on the UI thread, so a delete or a send right after the pick
	 * finds it; the thumbnail is decoded on a new thread. The result comes back as message 3,
	 * which shows the thumbnail and hides the loading indicator.
	 */
	private void cacheImage(final String path, final Bitmap image){
		final byte[] content = BitmapUtil.bitmapToJpeg(image, 60);
		getImageCache().put(path, content);
		synchronized (this) {
			// Build the thumbnail off the UI thread.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					int dimen = getHostContext().getResources().getDimensionPixelSize(DimenRes.attachment_thumb_size);
					Bitmap image = BitmapUtil.optimizeBitmap(content, dimen, dimen);
					
					getHandler().obtainMessage(3, image).sendToTarget();
				}
			});
			
			t.start();
		}
	}
	
	/**
	 * Trims before checking, so text such as "   " fails and shows the topic_empty toast; only
	 * text with a non-space character returns true.
	 */
	private boolean validateText(String content){
		boolean res = true;
		if(content != null && !TextUtils.isEmpty(content.trim())){
		
		} else {
			res = false;
			AppUtils.showToast(StringRes.topic_empty);
		}
		return res;
	
	}
	
	private void attachImage(Bitmap bitmap, final String path){
		Activity activity = (Activity)getHostContext();

		// A path that is already cached only clears the loading indicator, because no thumbnail
		// message will arrive to do it.
		if(getImageCache().containsKey(path)){
			hideLoading();
		} else {
			
			// Listeners are set again on the shared row for each new image so they capture the
			// current path.
			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete detaches the row, drops its bytes, shows the add button and hides the
					// container; a later pick adds the same row view back.
					attachmentContainer.removeView(pictureView);
					getImageCache().remove(path);
					
					getContentView().findViewById(IdRes.topic_add_image)
							.setVisibility(View.VISIBLE);
					attachmentContainer.setVisibility(View.GONE);

				}
			});
			
			picturePreview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					byte[] data = getImageCache().get(path);
					CoreUtils.openImage(data, null, null);
				}
			});
			
			attachmentContainer.addView(pictureView);
			
			getContentView().findViewById(IdRes.topic_add_image).setVisibility(View.GONE);
			cacheImage(path, bitmap);

		}
	}
	
	private void pickImage(){
		// The ExternalPublish checks choose between opening the picker at once and loading the
		// image named by the current intent's "ui-path" extra. If neither check is true, nothing
		// is attached.
		if(ExternalPublish.needsImagePicker()){
			ImagePicker.pick((Activity)getHostContext(), false, new ImagePicker.Callback() {

				@Override
				public void onImagePicked(byte mediaType, Bitmap image, String path) {
					Handler handler = getHandler();
					HashMap<String, Object> configMap = new HashMap<String, Object>();
					configMap.put("path", path);
					configMap.put("image", image);

					handler.sendMessage(handler.obtainMessage(
							1, configMap));

				}

			});
		} else if(ExternalPublish.hasImagePath()){
			final String imagePath = ActionRouter.getCurrentIntent().getStringExtra("ui-path");
			if( !TextUtils.isEmpty(imagePath)){
				
				// Decodes the file off the UI thread, bounded to 1024 by 1024 pixels; a failed
				// decode posts nothing.
				new Thread(){
					public void run() {
						Bitmap image = BitmapUtil.optimizeBitmap(imagePath, 1024, 1024);
						if(image!=null){
							Handler handler = getHandler();
							HashMap<String, Object> configMap = new HashMap<String, Object>();
							configMap.put("path", imagePath);
							configMap.put("image", image);

							handler.sendMessage(handler.obtainMessage(
									1, configMap));
						}
						
					};
				}.start();

			}
		}

	}
	
	/**
	 * CoreUtils.checkLogin gates the whole submit. Nothing is validated or sent when it returns
	 * false.
	 */
	private void submitTopic(){
		if(!CoreUtils.checkLogin(this))
			return;
		
		
		EditText inputView = (EditText) getContentView().findViewById(IdRes.topic_input);
		if (validateText(inputView.getEditableText().toString())) {

			final Context context = getHostContext();
			String content = inputView.getEditableText().toString();
			KeyboardUtil.hideKeyboard(getContentView());

			showLoading();

			// Collects the cached bytes in pick order for the upload.
			ArrayList<byte[]> images = new ArrayList<byte[]>();
			for (Entry<String, byte[]> entry : getImageCache().entrySet()) {
				if (!"".equals(entry.getValue())) {
					images.add(entry.getValue());
				}
			}
			addRequestTag(ForumApi.createTopic(content, categoryId, images,
							new KTNetRequestListener() {
								@Override
								public void onNetRequestComplete(
										KTNetRequest req, boolean isSuccess,
										Object result, Object userData) {


									hideLoading();
									// Success raises the user's topic count by one, confirms with
									// a toast, posts the created-topic event and exits using the
									// context captured before the request. Failure logs the error
									// code and toasts the error description.
									if (isSuccess) {
										LoginSession.currentUser().topicCount++;
										AppUtils.showToast(StringRes.topic_published);
										EventBus
												.post("elmetia.notification.community.createdtopic");
										exitPage(context, null, null);
										

									} else {
										KTError error = (KTError) userData;
										KTLog.d("YpPublishTopicPage",
												"denny all friend request, errorCode = "
														+ error.code);
										AppUtils.showToast(error.description);

									}

								}
							}));

		}
	
	}
	
	@Override
	protected void onViewCreated(final Context context, View view) {
		super.onViewCreated(context, view);
		
		EditText inputView = (EditText) view.findViewById(IdRes.topic_input);
		inputView.setHint(context.getString(StringRes.topic_hint));
		inputView.setMaxLines(1000);
		
		// The input is pre-filled from "ui-description" only when one of the external publish
		// checks is true.
		if( ExternalPublish.hasImagePath() || ExternalPublish.needsImagePicker() ){
			inputView.setText(ActionRouter.getCurrentIntent().getStringExtra("ui-description"));
		}
		
		TextView textlimitView = (TextView) view.findViewById(IdRes.text_limit);
		
		attachmentContainer = (ViewGroup) getContentView().findViewById(IdRes.topic_image_container);
		// AppContext.getContext() must return an Activity here, or the cast throws.
		Activity activity = (Activity)AppContext.getContext();
		
		// Inflated against the container for its layout parameters but not attached; attachImage
		// adds it when an image arrives.
		pictureView = activity.getLayoutInflater().inflate(LayoutRes.attachment_item, attachmentContainer, false);
		picturePreview = (ImageView) pictureView.findViewById(IdRes.attachment_preview);
		deleteButton = (ImageView) pictureView.findViewById(IdRes.attachment_delete);
		
		TextLimitWatcher textWatcher = new TextLimitWatcher(context);
		textWatcher.attach(inputView, textlimitView,
				1000);
		
		// The prefill check and pickImage both read ExternalPublish before ExternalPublish.reset()
		// is called.
		pickImage();
		ExternalPublish.reset();
	}
	
	@Override
	public void onHide(Context context) {
		super.onHide(context);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		// Message 1 carries a map with "path" and "image" from either pickImage source. It is
		// consumed here and not passed to the base handler.
		case 1:{
			HashMap<String, Object> configMap = (HashMap<String, Object>)msg.obj;
			String path = (String) configMap.get("path");
			Bitmap image = (Bitmap) configMap.get("image");
			showImage(image, path);

			return true;
		}
		case 2:{
			// Message 2 comes from onClick. The picker opens only while nothing is cached, which
			// keeps the topic to one image.
			if(getImageCache().size() < 1){
				final Activity activity = (Activity)getHostContext();
				ImagePicker.pick(activity, getContentView(), true, false,
						new ImagePicker.Callback() {

							@Override
							public void onImagePicked(byte mediaType, Bitmap image,
									String path) {
								if(image!=null){
									showLoading();
									attachImage(image, path);
									getContentView().findViewById(
											IdRes.topic_add_image).setVisibility(
											View.GONE);
									((ViewGroup) getContentView()
											.findViewById(
													IdRes.topic_image_container))
											.setVisibility(View.VISIBLE);
								}
							}

						});
			}
			break;
		}
		// Message 3 carries the thumbnail from cacheImage. A null result keeps the old preview but
		// still hides the loading indicator.
		case 3:
			final Bitmap image =  (Bitmap)(msg.obj);
			if(image != null)picturePreview.setImageBitmap(image);
			hideLoading();
			break;
		}
		
		return super.handleMessage(msg);
	}
	
	/**
	 * Lazily creates the cache, so callers never see null, even after onDestroy has cleared the
	 * field.
	 */
	private HashMap<String, byte[]> getImageCache(){
		if(imageCache == null){
			imageCache = new LinkedHashMap<String, byte[]>();
		}
		
		return imageCache;
	}
	
	@Override
	public void onClick(View v) {

		final int id = v.getId();
		Activity activity = (Activity)getHostContext();
		// Hides the keyboard and then opens the picker through message 2 after 300 ms, not
		// directly.
		if (id == IdRes.topic_add_image) {
			KeyboardUtil.hideKeyboard(v);
			getHandler().sendEmptyMessageDelayed(
					2, 300);
		} 
		
	}

	

}
