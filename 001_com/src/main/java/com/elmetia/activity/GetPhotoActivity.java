/*
 * Opens the system picker for any image and decodes the chosen one in two passes. The first pass
 * reads only its size; the second decodes with a power-of-two sample size. The callback stored in
 * PhotoResultHolder gets the result once, is cleared, and the activity finishes whether or not an
 * image came back.
 */
package com.elmetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.kryptanium.util.KTLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image from the gallery, scales it down (and crops it to a centred square
 * when the "need_crop" extra is true), hands it to PhotoResultHolder.callback and finishes.
 */
public class GetPhotoActivity extends Activity {
	private static final int PICK = 1;
	private static final int MAX_SIZE = 320;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the picker only on first creation; a recreated activity keeps waiting for the
		// same result.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		String path = null;
		// On cancel or empty data, bitmap and path stay null and the callback still runs.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			path = uri.toString();
			try {
				bitmap = decode(uri);
			} catch (IOException e) {
				KTLog.e("GetPhotoActivity", "cannot read " + uri, e);
			}
			if (bitmap != null && getIntent().getBooleanExtra("need_crop", false)) {
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				// A 500x375 bitmap gives side 375 and offsets 62 and 0.
				bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
			}
		}
		// Cleared before the call, so each stored callback runs at most once.
		PhotoCallback callback = PhotoResultHolder.callback;
		PhotoResultHolder.callback = null;
		if (callback != null) {
			callback.onPhotoSelected(bitmap, path);
		}
		finish();
	}

	private Bitmap decode(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		options.inSampleSize = 1;
		// For a 2000x1500 image: 2000/2 >= 320 gives 2, 2000/4 >= 320 gives 4, 2000/8 < 320 stops,
		// so the decode is 500x375.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
