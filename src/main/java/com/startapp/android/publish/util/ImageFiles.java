package com.startapp.android.publish.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes the images that BitmapLoader reads exist in the files directory. The SDK downloads none, so only
 * the local ones are written: plain placeholder squares for the in-app browser's buttons.
 */
public class ImageFiles {

	private static final String[] LOCAL_IMAGES = { "close.png", "browser.png", "back.png", "forward.png" };
	private static final int SIZE = 24;

	public static void prepare(Context context, boolean loadLocally) {
		if (!loadLocally) {
			return;
		}
		for (String name : LOCAL_IMAGES) {
			File file = new File(context.getFilesDir(), name);
			if (!file.exists()) {
				writePlaceholder(file);
			}
		}
	}

	private static void writePlaceholder(File file) {
		FileOutputStream out = null;
		try {
			Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.GRAY);
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			DebugLog.log(6, e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
