package com.lorranix.android.xml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An image on the listing server; its URL already holds a query string. Downloaded bitmaps are
 * kept by URL so the UI thread can read them without a network call.
 */
@Root(strict = false)
public class Image {
	private static final Map<String, Bitmap> CACHE = new ConcurrentHashMap<String, Bitmap>();

	@Attribute(name = "url", required = false)
	private String imageURL;
	@Attribute(required = false)
	private String lastModifed;
	@Attribute(required = false)
	private int height;
	@Attribute(required = false)
	private int width;

	public String getImageURL() {
		return imageURL;
	}

	public String getLastModifed() {
		return lastModifed;
	}

	public String getImageURLWithHeightAndWidth() {
		return imageURL + "&height=" + height + "&width=" + width;
	}

	/**
	 * Without download this returns the cached bitmap or null; with download (worker thread only)
	 * it fetches and caches the bitmap when it is not cached yet.
	 */
	public Bitmap getImageBitMap(boolean download) {
		String url = getImageURLWithHeightAndWidth();
		Bitmap bm = CACHE.get(url);
		if (bm == null && download) {
			try {
				InputStream in = new URL(url).openStream();
				try {
					bm = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				if (bm != null) {
					CACHE.put(url, bm);
				}
			} catch (Exception e) {
				Log.e("Image", "Download failed: " + url, e);
			}
		}
		return bm;
	}
}
