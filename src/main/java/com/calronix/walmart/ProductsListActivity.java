/*
 * Shows the products of the category whose id arrives as the "id" extra, and opens the detail
 * screen for a tapped product. doRetrieve starts a RetrieveTask that parses an XML feed in the
 * background into list while a progress dialog is shown. On success, update() builds a
 * WalmartAdapter over that list and starts one DownloadImageTask per entry. Each image task stores
 * a scaled thumbnail on its entry and then calls notifyDataSetChanged, so the rows redraw with the
 * picture. Row taps index list directly, so list and the adapter must keep the same order.
 */
package com.calronix.walmart;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ProductsListActivity extends ListActivity {

	private WalmartAdapter adapter;
	/**
	 * Replaced as a whole by RetrieveTask and indexed by row position in onListItemClick; the
	 * adapter holds the same entry objects in the same order.
	 */
	private ArrayList<WalmartDataSet> list = new ArrayList<WalmartDataSet>(20);

	private ListView listView;
	private String catId;
	private static final String EXTRA = "extra";
	private String category;
	private UserTask<Void, Void, RetrieveResult> mRetrieveTask;
	/**
	 * Image tasks of the latest download round, kept so doRetrieve can cancel the ones still
	 * running.
	 */
	private ArrayList<UserTask<Void, Void, RetrieveResult>> imageDownloadTaskList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_with_pagination);
		getListView().setSelector(R.drawable.hl);
		Bundle b = getIntent().getExtras();

		// This id is formatted into the feed URL by RetrieveTask.
		catId = b.getString("id");
		doRetrieve();
		

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Serves every dialog id; showDialog(0) and dismissDialog(0) pair up around each retrieve.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position maps straight into list because setList copies the entries in order.
		WalmartDataSet data = list.get(position);
		startActivity(ProductDetailActivity.createIntent(data));
	}

	private void onRetrieveBegin() {
		showDialog(0);

	}

	private void onRetrieveEnd() {
		// Reached from onPostExecute for every result, so the dialog also closes after a failed
		// retrieve.
		dismissDialog(0);
	}

	private void onImageDownloaded() {
		// Thumbnails are written onto entry objects the adapter also references, so a redraw is
		// enough to show them.
		this.adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private void update() {

		adapter = new WalmartAdapter(this);
		adapter.setList(list);
		getListView().setAdapter(adapter);
		getListView().setSelection(0);
		// A cache colour hint of 0 (transparent) lets the list's background show through while
		// scrolling.
		getListView().setCacheColorHint(0);

		downloadImage();

	}

	private void downloadImage() {
		// Each round starts from an empty task list, with one independent task per entry; any task
		// that finishes OK triggers its own redraw.
		WalmartApplication.mImageManager.clear();
		if (imageDownloadTaskList == null) {
			imageDownloadTaskList = new ArrayList<UserTask<Void, Void, RetrieveResult>>();
		}
		imageDownloadTaskList.clear();
		for (WalmartDataSet entry : list) {
			UserTask<Void, Void, RetrieveResult> imageDownloadTask = new DownloadImageTask(
					entry).execute();
			imageDownloadTaskList.add(imageDownloadTask);

		}

	}

	private void doRetrieve() {
		// Any retrieve still running is cancelled before a new one starts, and so is any running
		// image download from the previous round. Exceptions thrown by cancel are ignored.
		if (mRetrieveTask != null
				&& mRetrieveTask.getStatus() == UserTask.Status.RUNNING) {
			mRetrieveTask.cancel(true);
		}
		mRetrieveTask = new RetrieveTask().execute();

		if (this.imageDownloadTaskList != null) {
			for (UserTask<Void, Void, RetrieveResult> task : imageDownloadTaskList) {

				if (task != null
						&& task.getStatus() == UserTask.Status.RUNNING) {
					try {
						task.cancel(true);
					} catch (Exception e) {

					}

				}
			}
		}

	}

	private class DownloadImageTask extends
			UserTask<Void, Void, RetrieveResult> {
		WalmartDataSet entry;

		public DownloadImageTask(WalmartDataSet entry) {
			this.entry = entry;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public RetrieveResult doInBackground(Void... params) {

			try {

				// Fits the image fetched from the trimmed URL into 150x100 with a border. For
				// example, a 300x300 source gives scales 0.5 and 0.333, so the smaller one is used
				// and the result is 100x100.
				entry.thumb = Utils.scaleAndFrame(
						WalmartApplication.mImageManager.get(entry.thumbImageUrl
								.trim(), true), 150, 100);

			} catch (IOException e) {
				e.printStackTrace();
				// An IOException and any other failure map to different results, but only OK leads
				// to a redraw.
				return RetrieveResult.IO_ERROR;
			} catch (Exception e) {
				e.printStackTrace();
				return RetrieveResult.NETWORK_ERROR;
			}

			// A cancelled task reports CANCELLED even if thumb was already set.
			return isCancelled() ? RetrieveResult.CANCELLED : RetrieveResult.OK;

		}

		@Override
		public void onPostExecute(RetrieveResult result) {

			if (result == RetrieveResult.OK) {
				ProductsListActivity.this.onImageDownloaded();
			}

		}
	}

	private enum RetrieveResult {
		OK, IO_ERROR, CANCELLED, NETWORK_ERROR, LOL_ERROR
	}

	private class RetrieveTask extends UserTask<Void, Void, RetrieveResult> {

		@Override
		public void onPreExecute() {
			onRetrieveBegin();
		}

		@Override
		public RetrieveResult doInBackground(Void... params) {

			try {
				// URL_ALL_SHIPPING is a format string that takes the category id. The SAX parser
				// reads that URL directly, and the handler collects the parsed entries.
				String url = String.format(WalmartApi.URL_ALL_SHIPPING,
						catId);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				WalmartXmlHandler walmartHandler = new WalmartXmlHandler();
				sp.parse(url, walmartHandler);
				// The parsed list replaces the field here, and update() hands it to a new adapter
				// in onPostExecute.
				list = walmartHandler.getParsedData();
			} catch (IOException e) {
				e.printStackTrace();
				return RetrieveResult.IO_ERROR;
			} catch (Exception e) {
				e.printStackTrace();
				return RetrieveResult.NETWORK_ERROR;
			}

			return isCancelled() ? RetrieveResult.CANCELLED : RetrieveResult.OK;

		}

		@Override
		public void onPostExecute(RetrieveResult result) {
			// Only OK fills the screen; the error results leave it unchanged, but the dialog still
			// closes below.
			if (result == RetrieveResult.OK) {

				update();

			} else if (result == RetrieveResult.NETWORK_ERROR) {

			} else if (result == RetrieveResult.IO_ERROR) {

			}
			onRetrieveEnd();
		}
	}

	private class WalmartAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * The adapter's own list, filled by setList with the same entry objects.
		 */
		private ArrayList<WalmartDataSet> list = new ArrayList<WalmartDataSet>(
				20);
		private Bitmap noImage;

		public WalmartAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		public ArrayList<WalmartDataSet> getList() {
			return list;
		}

		/**
		 * Copies references rather than entries: later changes to an entry, such as its thumb,
		 * show after notifyDataSetChanged, while replacing the activity's list does not affect
		 * this one.
		 */
		public void setList(ArrayList<WalmartDataSet> list) {
			this.list.clear();
			for (WalmartDataSet item : list) {
				this.list.add(item);
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView title;
			TextView rate;
			ImageView thumb;
		}

		/**
		 * Inflates a row only when no recycled view is given and caches its three child views in
		 * the tag for reuse. thumb stays null until its download finishes, and setting a null
		 * bitmap clears any picture left on a recycled row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tech_item_list, null);
				holder = new ViewHolder();

				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.rate = (TextView) convertView
						.findViewById(R.id.item_rate);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.thumb_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A failure while binding one row is printed, and the row is returned as it is.
			try {
				WalmartDataSet product = (WalmartDataSet) getItem(position);

				holder.title.setText(product.title);
				holder.rate.setText(product.rate);
				holder.thumb.setImageBitmap(product.thumb);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return convertView;
		}

	}

}
