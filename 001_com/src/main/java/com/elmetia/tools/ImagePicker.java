package com.elmetia.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoCallback;
import com.elmetia.activity.PhotoResultHolder;

/**
 * Lets the player pick a photo through GetPhotoActivity and hands it to the callback, with the
 * media type 0 (an image). A cancelled pick gives a null image.
 */
public final class ImagePicker {

    public interface Callback {
        void onImagePicked(byte mediaType, Bitmap image, String path);
    }

    private ImagePicker() {
    }

    /**
     * The pick runs full screen, so the anchor and the menu flag change nothing.
     */
    public static void pick(Activity activity, View anchor, boolean menu, boolean crop, Callback callback) {
        pick(activity, crop, callback);
    }

    public static void pick(Activity activity, boolean crop, final Callback callback) {
        // The photo activity is started without asking for a result, so the reply comes back
        // through this static holder. A later pick replaces the callback, and only the latest one
        // hears back.
        PhotoResultHolder.callback = new PhotoCallback() {
            @Override
            public void onPhotoSelected(Bitmap bitmap, String path) {
                callback.onImagePicked((byte) 0, bitmap, path);
            }
        };
        Intent intent = new Intent(activity, GetPhotoActivity.class);
        // Tells GetPhotoActivity whether to crop the photo.
        intent.putExtra("need_crop", crop);
        activity.startActivity(intent);
    }
}
