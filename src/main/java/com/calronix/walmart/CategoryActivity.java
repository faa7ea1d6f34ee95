/*
 * Shows a list of product categories and opens the subcategories of the one tapped. On creation a
 * background task fetches a JSON array of categories from WalmartApplication.mApi, turns each
 * element into a CategoryEntry and appends it to entryList. If the local database holds no
 * categories yet, it stores them there. Back on the UI thread, setUp binds the list to the
 * adapter, and falls back to the stored categories when nothing was fetched. The task is cancelled
 * if the activity is destroyed while it runs.
 */
package com.calronix.walmart;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends ListActivity {
	private static final String SIS_RUNNING_KEY = "running";
	/**
	 * Shared between RetrieveTask, which appends to it in the background, and setUp, which reads
	 * it or replaces it with the stored categories once the task has finished.
	 */
	ArrayList<CategoryEntry> entryList = new ArrayList<CategoryEntry>();

	private ListView listView;
	private CategoryAdapter adapter;
	/**
	 * Kept so doRetrieve can skip starting a second fetch and onDestroy can cancel a running one.
	 */
	private UserTask<Void, Void, RetrieveResult> mRetrieveTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_pagination);
		this.listView = getListView();

		getListView().setSelector(R.drawable.hl);

		doRetrieve();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The entry is read from the adapter's own copy of the list, so position indexes the rows
		// exactly as they are displayed.
		CategoryEntry entry = (CategoryEntry) listView.getAdapter().getItem(position);
		Intent intent = new Intent(this, SubCategoryActivity.class);
		intent.putExtra("id", entry.catId);
		startActivity(intent);

	}

	private void setUp() {
		// After a network failure before any item was parsed the list is still empty, so the
		// categories saved by an earlier run are shown instead; a partly filled list is shown as
		// is.
		if (entryList.size() == 0) {
			entryList = WalmartApplication.mDb.fetchAllCategories();
		}

		// The adapter copies the entries into its own list, so later changes to entryList appear
		// only after setUp runs again.
		adapter = new CategoryAdapter(this);
		adapter.setEntryList(entryList);
		listView.setAdapter(adapter);
		listView.setSelection(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		return dialog;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The flag is written only while the fetch is still running.
		if (mRetrieveTask != null
				&& mRetrieveTask.getStatus() == UserTask.Status.RUNNING) {
			outState.putBoolean(SIS_RUNNING_KEY, true);
		}
	}

	@Override
	protected void onDestroy() {
		if (mRetrieveTask != null
				&& mRetrieveTask.getStatus() == UserTask.Status.RUNNING) {
			// Cancelling lets doInBackground stop at its next isCancelled check, and onPostExecute
			// then skips setUp for a CANCELLED result.
			mRetrieveTask.cancel(true);
		}
		super.onDestroy();
	}

	private void doRetrieve() {
		// Keep a running task instead of starting another one
		if (mRetrieveTask != null
				&& mRetrieveTask.getStatus() == UserTask.Status.RUNNING) {
			return;
		}
		// Start a new retrieve task
		mRetrieveTask = new RetrieveTask().execute();
	}

	private class RetrieveTask extends UserTask<Void, Void, RetrieveResult> {
		@Override
		public void onPreExecute() {
		}

		@Override
		public RetrieveResult doInBackground(Void... params) {
			JSONArray jsonArray = null;

			try {
				// Any failure here, whether IOException, ApiException or any other exception, is
				// reported as IO_ERROR, which still leads to setUp showing stored data.
				jsonArray = WalmartApplication.mApi.fetchCategories();

			} catch (IOException ex) {
				ex.printStackTrace();
				return RetrieveResult.IO_ERROR;
			} catch (WalmartApi.ApiException e) {
				e.printStackTrace();
				return RetrieveResult.IO_ERROR;
			} catch (Exception e) {
				return RetrieveResult.IO_ERROR;
			}
			// Cancellation is checked before and after each element, so a cancelled task stops
			// within one item and adds nothing more to entryList.
			for (int i = 0; i < jsonArray.length(); i++) {
				if (isCancelled()) {
					return RetrieveResult.CANCELLED;
				}
				JSONObject obj = null;
				try {
					obj = jsonArray.getJSONObject(i);
					CategoryEntry catEntry = CategoryEntry.create(obj);
					entryList.add(catEntry);
				} catch (JSONException ex) {
					ex.printStackTrace();
					return RetrieveResult.IO_ERROR;
				}
				if (isCancelled()) {
					return RetrieveResult.CANCELLED;
				}
			}
			// The database is written only when it holds no categories, so the first successful
			// fetch seeds it and later fetches leave it unchanged; with a count of 0 every fetched
			// entry is added.
			int count = WalmartApplication.mDb.countCategory();
			if (count == 0) {
				WalmartApplication.mDb.addCategories(entryList);
			}

			return isCancelled() ? RetrieveResult.CANCELLED : RetrieveResult.OK;
		}

		@Override
		public void onPostExecute(RetrieveResult result) {
			// CANCELLED falls through the switch, so a cancelled task never touches the views.
			switch (result) {
			case OK:
			case IO_ERROR:
				setUp();
				break;
			}
		}
	}

	private enum RetrieveResult {
		OK, IO_ERROR, CANCELLED
	}

	private class CategoryAdapter extends BaseAdapter {
		ArrayList<CategoryEntry> entryList = new ArrayList<CategoryEntry>();

		public CategoryAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		public ArrayList<CategoryEntry> getEntryList() {
			return entryList;
		}

		/**
		 * Clears and refills this adapter's own list instead of keeping a reference to the
		 * caller's list.
		 */
		public void setEntryList(ArrayList<CategoryEntry> entryList) {
			this.entryList.clear();
			for (CategoryEntry entry : entryList) {
				this.entryList.add(entry);
			}
		}

		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return entryList.size();
		}

		@Override
		public Object getItem(int position) {
			return entryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; the category id is reached through getItem.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when there is no recycled view, and the ViewHolder saves
			// repeating findViewById on reused rows.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.category_list_layout, null);
				holder = new ViewHolder();
				holder.key = (TextView) convertView
						.findViewById(R.id.category_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A failure while binding is only printed, so a recycled row keeps whatever text it
			// showed before.
			try {
				CategoryEntry category = entryList.get(position);
				holder.key.setText(category.name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView key;
		}
	}

}
