/*
 * Shows a placeholder in an image view at once, then fills it from an in-memory cache or a
 * background download. The URL is stored on the view under the placeholder id, and a finished
 * download is shown only if the view still carries that URL, so recycled list rows are not given a
 * stale picture.
 */
package com.lanrelio.nursingclient.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lanrelio.nursingclient.controller.GlobalBuffer;
import com.lanrelio.nursingclient.util.TextUntil;
import com.lanrelio.nursingclient.util.Trace;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads pictures from the server into image views, with a placeholder until they arrive.
 */
public class LoadImageB {
	private static final LoadImageB instance = new LoadImageB();
	/**
	 * Keyed by URL; entries are added after each successful download and never removed.
	 */
	private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

	public static LoadImageB getInstance() {
		return instance;
	}

	public void setCardOrCouponListImage(Context context, final String url, final ImageView view, int defaultResId) {
		view.setImageResource(defaultResId);
		// The placeholder resource id doubles as the tag key that onPostExecute reads back.
		view.setTag(defaultResId, url);
		// A null or empty URL leaves only the placeholder, with no download.
		if (!TextUntil.isValidate(url))
			return;
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(GlobalBuffer.rewriteUrl(url)).openStream();
					// Returns null for data that cannot be decoded, which onPostExecute then
					// ignores.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} catch (Exception e) {
					Trace.e("image " + url + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// the view may have been reused for another row meanwhile
				if (bitmap != null) {
					cache.put(url, bitmap);
					// Example: a row tagged with URL A is reused for URL B; A's download still
					// enters the cache but is not set, because the tag now reads B.
					if (url.equals(view.getTag(defaultResId)))
						view.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
