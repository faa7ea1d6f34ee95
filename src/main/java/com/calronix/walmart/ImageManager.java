/*
 * Keeps downloaded bitmaps in memory, keyed by their URL, and downloads them on demand. get
 * returns the cached bitmap when there is one. On a miss with allowNetwork set, it issues an HTTP
 * GET, decodes the body and caches the result. On a miss without network access it returns null.
 * Entries stay until clear is called, so callers can download on a worker thread and later read
 * the same URL from the cache without network access.
 */
package com.calronix.walmart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Retrieves and stores images
 * 
 */
public class ImageManager {
	private static final int SOCKET_TIMEOUT_MS = 300000; // 30 * 10s
	private static final int CONNECTION_TIMEOUT_MS = SOCKET_TIMEOUT_MS;

	private static final String TAG = "ImageManager";

	private Map<String, Bitmap> mCache;
	private HttpClient mClient;
	private Context mContext;

	ImageManager(Context context) {
		mContext = context;
		// A synchronized map lets the worker thread that stores bitmaps and the UI thread that
		// reads them use the cache at the same time.
		mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		mClient = new DefaultHttpClient();
	}

	/**
	 * Returns the cached image, or fetches it when allowNetwork is set.
	 */
	public Bitmap get(String url, boolean allowNetwork) throws IOException {
		Bitmap bitmap = null;

		// contains returns the cached bitmap or null, so this branch is taken only for a URL that
		// was decoded and stored before.
		if (contains(url) != null) {
			bitmap = mCache.get(url);
		} else if (allowNetwork) {
			Log.i(TAG, "Fetching image: " + url);

			HttpGet get = new HttpGet(url);
			HttpResponse response;

			try {
				response = mClient.execute(get);
			} catch (ClientProtocolException ex) {
				Log.e(TAG, ex.getMessage(), ex);
				// Protocol errors are rethrown as IOException so callers need to handle only one
				// exception type.
				throw new IOException("Invalid client protocol.");
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				BufferedInputStream bis = new BufferedInputStream(entity
						.getContent(), 8192);

				// decodeStream returns null for data it cannot decode; nothing is cached then,
				// null is returned, and the next call with network access downloads the URL again.
				bitmap = BitmapFactory.decodeStream(bis);
				bis.close();

				if (bitmap == null) {
					Log.w(TAG, "Retrieved bitmap is null.");
				} else {
					synchronized (this) {
						mCache.put(url, bitmap);
					}
				}
			} else {
				// The body of a non-200 response is consumed so the connection is released before
				// the exception is thrown.
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				throw new IOException("Non OK response: "
						+ response.getStatusLine().getStatusCode());
			}
		}
		return bitmap;
	}

	public Bitmap contains(String url) {
		return mCache.get(url);
	}

	public void clear() {
		synchronized (this) {
			mCache.clear();
		}
	}
}
