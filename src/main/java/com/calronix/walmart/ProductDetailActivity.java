/*
 * Shows one product's title, description, date, creator and thumbnail, and lets the user open or
 * email its link. When started with LAUNCH_ACTION, as createIntent does, the WalmartDataSet comes
 * from the "extra" extra and only the thumbnail is downloaded. Otherwise RetrieveTask picks a
 * random category, parses a remote XML feed with XmlHandler, and on success refreshes the text and
 * starts the image download. The image is loaded in two steps: DownloadImageTask fills the shared
 * ImageManager cache in the background, then onImageDownloaded reads the bitmap back from the
 * cache on the UI thread and scales it for display.
 */
package com.calronix.walmart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ProductDetailActivity extends Activity {
	private static final String LAUNCH_ACTION = "com.calronix.walmart.TECH_ACTION";
	private static final String EXTRA = "extra";

	private String action;

	TextView detail_title, detail_desc, detail_date, detail_dcCreator;
	ImageView mobileUrl;
	ImageView thumbImage;
	private WalmartDataSet walmartData;
	private UserTask<Void, Void, RetrieveResult> mRetrieveTask;
	private UserTask<Void, Void, RetrieveResult> mImageTask;
	private UserTask<Void, Void, SendResult> mSendTask;

	protected SharedPreferences mPreferences;

	/**
	 * The action set here is what onCreate compares against to choose the path that shows the
	 * passed product instead of fetching one.
	 */
	public static Intent createIntent(WalmartDataSet extra_data) {
		Intent intent = new Intent(LAUNCH_ACTION);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA, extra_data);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		// The product is first read from the "entry" extra; the LAUNCH_ACTION branch below
		// replaces it with the "extra" extra.
		walmartData = getIntent().getExtras().getParcelable("entry");
		action = getIntent().getAction();
		
		thumbImage = (ImageView) findViewById(R.id.thumbnail);
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_desc = (TextView) findViewById(R.id.detail_desc);
		detail_date = (TextView) findViewById(R.id.detail_date);
		detail_dcCreator = (TextView) findViewById(R.id.detail_creator);

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		mobileUrl = (ImageView) findViewById(R.id.mobileUrl);
		// Tapping the image opens the product URL with whatever app handles ACTION_VIEW for it.
		mobileUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(walmartData.url));
				startActivity(intent);
			}
		});
		if (LAUNCH_ACTION.equals(action)) {
			walmartData = getIntent().getParcelableExtra(EXTRA);
			this.downloadImage();
		} else {
			doRetrieve();
		}
		// setUp runs at once with the product known so far; on the fetch path RetrieveTask calls
		// it again after it has replaced walmartData.
		setUp();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.home:
			Intent i = new Intent(this, CategoryActivity.class);
			startActivity(i);
			break;
		case R.id.email:
			StringBuffer buf = new StringBuffer();
			// Only a non-blank URL is put in the mail body; otherwise the body is sent empty.
			if (walmartData.url != null && walmartData.url.trim().length() > 0)
				buf.append(walmartData.url);
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"Product from Walmart");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					buf.toString());
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			break;

		}
		return true;
	}

	private void startActivity(Class<CategoryActivity> activityClass) {
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both background tasks are cancelled so their onPostExecute callbacks skip the UI updates
		// that need an OK result.
		if (mRetrieveTask != null) {
			mRetrieveTask.cancel(true);
		}
		if (mImageTask != null) {
			mImageTask.cancel(true);
		}
	}

	private void setUp() {

		detail_title.setText(walmartData.title);
		detail_desc.setText(walmartData.desc);
		detail_date.setText(walmartData.pubDate);
		detail_dcCreator.setText(walmartData.dcCreator);
	}

	private void doRetrieve() {
		// Cancel any pending retrieve
		if (mRetrieveTask != null
				&& mRetrieveTask.getStatus() == UserTask.Status.RUNNING) {
			mRetrieveTask.cancel(true);
		}

		// The previous product's thumbnail bitmap is recycled before RetrieveTask replaces
		// walmartData.
		if (walmartData != null && walmartData.thumb != null) {
			walmartData.thumb.recycle();
		}

		// Start a new retrieve task
		mRetrieveTask = new RetrieveTask().execute();
	}

	/**
	 * Called after a successful retrieve; unlike downloadImage, it starts a new image task without
	 * checking for a running one.
	 */
	private void update() {
		if (walmartData != null) {
			mImageTask = new DownloadImageTask().execute();
		}
	}

	private void downloadImage() {
		// Cancel any pending download
		if (mImageTask != null
				&& mImageTask.getStatus() == UserTask.Status.RUNNING) {
			mImageTask.cancel(true);
		}

		if (walmartData != null) {
			mImageTask = new DownloadImageTask().execute();
		}
	}

	private class DownloadImageTask extends
			UserTask<Void, Void, RetrieveResult> {

		@Override
		public void onPreExecute() {
		}

		@Override
		public RetrieveResult doInBackground(Void... params) {
			try {
				// Without a thumbnail URL nothing is downloaded and the task still reports OK.
				if (walmartData.thumbImageUrl != null) {
					WalmartApplication.mImageManager.get(
							walmartData.thumbImageUrl, true);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				return RetrieveResult.IO_ERROR;
			} catch (Exception ex) {
				ex.printStackTrace();
				return RetrieveResult.NETWORK_ERROR;
			}

			return isCancelled() ? RetrieveResult.CANCELLED : RetrieveResult.OK;
		}

		@Override
		public void onPostExecute(RetrieveResult result) {
			switch (result) {
			case OK:
				onImageDownloaded();
				break;
			}
		}
	}

	/**
	 * Reads the cache with network access turned off, so no download happens on the UI thread; any
	 * failure is ignored and the thumbnail stays unchanged.
	 */
	private void onImageDownloaded() {

		try {
			Bitmap bitmapOrg = WalmartApplication.mImageManager.get(
					walmartData.thumbImageUrl, false);
			if (bitmapOrg != null) {
				 
				// The cached original is scaled and framed to 250 by 250 pixels before it is
				// shown.
				thumbImage.setImageBitmap(Utils.scaleAndFrame(bitmapOrg, 250, 250));
			}

		} catch (Exception e) {
		}
	}

	private class RetrieveTask extends
			UserTask<Void, Void, RetrieveResult> {
		@Override
		public void onPreExecute() {
		}

		@Override
		public RetrieveResult doInBackground(Void... params) {
			try {
				String cat = Utils.getRandomCategory();
				// Spaces are encoded so the category can go into the URL, for example "Home
				// Garden" becomes "Home%20Garden".
				cat = cat.replace(" ", "%20");
				String url = String.format(WalmartApi.URL_ALL_SHIPPING, cat);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();

				XmlHandler walmartHandler = new XmlHandler();
				// Given a URI, SAXParser fetches the document itself and streams its events to the
				// handler.
				sp.parse(url, walmartHandler);

				// walmartData is replaced on the worker thread; the views read it only in
				// onPostExecute, after this method has returned.
				walmartData = walmartHandler.getParsedData();

			} catch (IOException ex) {
				ex.printStackTrace();
				return RetrieveResult.IO_ERROR;
			} catch (Exception ex) {
				ex.printStackTrace();
				return RetrieveResult.NETWORK_ERROR;
			}

			return isCancelled() ? RetrieveResult.CANCELLED : RetrieveResult.OK;
		}

		@Override
		public void onPostExecute(RetrieveResult result) {
			// Any result other than OK, including cancellation, leaves the screen as it is.
			if (result == RetrieveResult.OK) {
				setUp();
				update();
			}
		}
	}

	private enum RetrieveResult {
		OK, IO_ERROR, CANCELLED, NETWORK_ERROR, LOL_ERROR
	}

	private void onSendBegin() {
		showDialog(0);
	}

	private void onSendFailure() {

	}

	private void onSendSuccess() {
		dismissDialog(0);
	}

	private class SendTask extends UserTask<Void, Void, SendResult> {
		@Override
		public void onPreExecute() {
			onSendBegin();
		}

		@Override
		public SendResult doInBackground(Void... params) {
			return SendResult.OK;
		}

		@Override
		public void onPostExecute(SendResult result) {
			if (isCancelled() || result == SendResult.AUTH_ERROR) {
				return; // Abort on cancel or AuthError.
			}

			if (result == SendResult.OK) {
				onSendSuccess();
			} else if (result == SendResult.IO_ERROR) {
				onSendFailure();
			}
		}
	}

	private enum SendResult {
		OK, IO_ERROR, AUTH_ERROR, CANCELLED
	}

}
