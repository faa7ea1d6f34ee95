/*
 * Lists the subcategories of the category id passed as the "id" extra, and opens
 * ProductsListActivity for the tapped one. RetrieveTask fetches a JSON array through
 * WalmartApplication.mApi and turns each object into a SubCategoryEntry appended to entryList. It
 * saves that list to WalmartApplication.mDb only when the database has no rows for the id. setUp
 * then shows entryList, falling back to the database rows when the fetch produced nothing, which
 * is why it also runs after IO_ERROR. Only one retrieve runs at a time, and onDestroy cancels it.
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

public class SubCategoryActivity extends ListActivity {
	private CategoryAdapter adapter;
	/**
	 * Appended to by the background task and read by setUp, which may replace it with the database
	 * result.
	 */
	ArrayList<SubCategoryEntry> entryList = new ArrayList<SubCategoryEntry>();
	/**
	 * Saved-state flag set by onSaveInstanceState while a retrieve is still running.
	 */
	private static final String SIS_RUNNING_KEY = "running";
	private String catId;
	private ListView listView;
	private UserTask<Void, Void, RetrieveResult> mRetrieveTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_with_pagination);
		listView = getListView();
		getListView().setSelector(R.drawable.hl);
		Bundle b = getIntent().getExtras();
		catId = b.getString("id");
		doRetrieve();

	}

	/**
	 * An empty list means the fetch failed before any item or returned none. If the fetch fails on
	 * the third object, two entries remain and the database is not consulted.
	 */
	private void setUp() {

		if (entryList.size() == 0) {
			entryList = WalmartApplication.mDb.fetchAllSubCategories(catId);

		}

		// The adapter copies entryList, so later changes to this field do not reach it.
		adapter = new CategoryAdapter(getApplicationContext());
		adapter.setEntryList(entryList);
		listView.setAdapter(adapter);
		listView.setSelection(0);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Read from the adapter, whose order matches entryList.
		SubCategoryEntry entry = (SubCategoryEntry) listView.getAdapter()
				.getItem(position);

		Intent intent = new Intent(this, ProductsListActivity.class);
		System.out.println("Cat id is : " + entry.id);
		// Passes the subcategory id under "id", the key ProductsListActivity reads.
		intent.putExtra("id", entry.id);
		startActivity(intent);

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
		if (mRetrieveTask != null
				&& mRetrieveTask.getStatus() == UserTask.Status.RUNNING) {
			outState.putBoolean(SIS_RUNNING_KEY, true);
		}
	}

	@Override
	protected void onDestroy() {
		// doInBackground checks isCancelled around each item and then returns CANCELLED, which
		// onPostExecute ignores.
		if (mRetrieveTask != null
				&& mRetrieveTask.getStatus() == UserTask.Status.RUNNING) {
			mRetrieveTask.cancel(true);
		}
		super.onDestroy();
	}

	private void doRetrieve() {
		// Starts a task only when none is running, so repeated calls never overlap.
		if (mRetrieveTask == null
				|| mRetrieveTask.getStatus() != UserTask.Status.RUNNING) {
			mRetrieveTask = new RetrieveTask().execute();
		}

	}

	private enum RetrieveResult {
		OK, IO_ERROR, CANCELLED
	}

	private class RetrieveTask extends UserTask<Void, Void, RetrieveResult> {

		@Override
		public void onPreExecute() {
		}

		@Override
		public RetrieveResult doInBackground(Void... params) {

			// An ApiException, an IOException or any other failure from fetchSubCategories all map
			// to IO_ERROR.
			JSONArray jsonArray;
			try {
				jsonArray = WalmartApplication.mApi
						.fetchSubCategories(catId);
			} catch (IOException e) {
				e.printStackTrace();
				return RetrieveResult.IO_ERROR;
			} catch (WalmartApi.ApiException e) {
				e.printStackTrace();
				return RetrieveResult.IO_ERROR;
			} catch (Exception e) {
				e.printStackTrace();
				return RetrieveResult.IO_ERROR;
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				// Checked before and after each item, so a cancel stops the loop within one item
				// and leaves a partial entryList.
				if (isCancelled()) {
					return RetrieveResult.CANCELLED;
				}
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					SubCategoryEntry category = SubCategoryEntry
							.create(jsonObject);
					entryList.add(category);

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed object stops the loop; entries added before it stay in
					// entryList.
					return RetrieveResult.IO_ERROR;
				}

				if (isCancelled()) {
					return RetrieveResult.CANCELLED;
				}
			}
			// Saves only when no rows exist yet for catId. The first visit finds 0 rows and stores
			// the list; later visits find rows and skip the save, so no duplicates are added.
			int count = WalmartApplication.mDb.fetchAllSubCategories(catId).size();
			if (count == 0) {
				WalmartApplication.mDb.addSubCategories(entryList);
			}

			return isCancelled() ? RetrieveResult.CANCELLED : RetrieveResult.OK;

		}

		@Override
		public void onPostExecute(RetrieveResult result) {
			// IO_ERROR still reaches setUp so that stored database rows can fill the list;
			// CANCELLED shows nothing.
			if (result == RetrieveResult.OK || result == RetrieveResult.IO_ERROR) {

				setUp();

			}

		}
	}

	private class CategoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<SubCategoryEntry> entryList = new ArrayList<SubCategoryEntry>();

		public CategoryAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		public ArrayList<SubCategoryEntry> getEntryList() {
			return entryList;
		}

		/**
		 * Copies references in order, so getItem positions match the source list.
		 */
		public void setEntryList(ArrayList<SubCategoryEntry> entryList) {
			this.entryList.clear();
			for (SubCategoryEntry item : entryList) {
				this.entryList.add(item);
			}
		}

		public int getCount() {
			return entryList.size();
		}

		public Object getItem(int position) {
			return entryList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView key;
		}

		/**
		 * Inflates a row only when no recycled view is given and caches its title view in the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.category_list_layout, null);
				holder = new ViewHolder();
				holder.key = (TextView) convertView
						.findViewById(R.id.category_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				SubCategoryEntry category = entryList.get(position);
				holder.key.setText(category.name);

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return convertView;
		}

	}

}
