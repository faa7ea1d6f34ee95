/*
 * Fills the static fields in onCreate; they stay null until the application has been created, and
 * the tests read them directly too.
 */
package com.calronix.walmart;

import android.app.Application;

/**
 * Creates the database, the API client and the image manager that the activities share.
 */
public class WalmartApplication extends Application {
	public static WalmartDbAdapter mDb;
	public static WalmartApi mApi;
	public static ImageManager mImageManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mDb = new WalmartDbAdapter(this).open();
		mApi = new WalmartApi();
		mImageManager = new ImageManager(this);
	}
}
