package com.startapp.android.publish.util;

import aeent.StringDecoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to load and cache bitmaps.
 */
public class BitmapLoader {

	/**
	 * Cache to hold the bitmap.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Loads the bitmap from the files directory and caches it.
	 */
	private static Bitmap loadBitmap(Context context, String imageFile, boolean loadLocally) {
		Bitmap bitmap = cache.get(imageFile);
		if(bitmap == null) {
			ImageFiles.prepare(context, loadLocally);
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(context.getFilesDir().getPath() + StringDecoder.decode("") + imageFile);
				bitmap = BitmapFactory.decodeStream(stream);
				Resources res = context.getResources();
				int density = context.getResources() != null ? res.getDisplayMetrics().densityDpi : DisplayMetrics.DENSITY_DEFAULT;
				bitmap.setDensity(density);
				cache.put(imageFile, bitmap);
			} catch(Exception e) {
				bitmap = null;
			} finally {
				if(stream != null) {
					try {
						stream.close();
					} catch(IOException e) {
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Gets the requested bitmap. If it isn't found initially, it retries
	 * with local files.
	 */
	public static Bitmap getBitmap(Context context, String imageFile) {
		Bitmap bitmap = loadBitmap(context, imageFile, false);
		if(bitmap == null) {
			bitmap = loadBitmap(context, imageFile, true);
		}
		return bitmap;
	}
}
