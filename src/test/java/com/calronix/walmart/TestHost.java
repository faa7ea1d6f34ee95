/*
 * Lets tests drive the app's background tasks from the test thread. waitFor pumps the main looper
 * until a condition holds. tap and follow turn a list click into the next activity, routed by the
 * manifest as a device would route it.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Runs the main looper while the app's background tasks work, follows the intents that the app
 * starts, and reads the rows a list shows and the images it sets.
 */
final class TestHost {
	private TestHost() {
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 20000 ms with an AssertionError instead of leaving the test run hanging.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Running queued messages first lets a result that UserTask posted from its background
			// thread reach the activity before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app's task did not finish");
			}
			// The pause gives the background thread time to finish its work and post.
			Thread.sleep(10);
		}
	}

	/** The text of the given view in each row that the list's adapter makes. */
	static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build every row afresh; the textId view must be
			// a TextView in every row.
			TextView text = (TextView) list.getAdapter().getView(i, null, list)
					.findViewById(textId);
			rows.add(text.getText().toString());
		}
		return rows;
	}

	/** The bitmap that the view shows, or null while it shows none. */
	static Bitmap bitmap(ImageView view) {
		// Assumes that any drawable set on the view is a BitmapDrawable; any other type throws
		// ClassCastException.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Waits for the list activity's rows, taps the one at position and follows what it starts. */
	static <T extends Activity> T tap(ListActivity from, int position, Class<T> type)
			throws InterruptedException {
		waitFor(() -> from.getListView().getAdapter() != null);
		shadowOf(from.getListView()).performItemClick(position);
		return follow(from, type);
	}

	/** Resolves the activity's next started intent, as Android would, and starts that activity. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the intent off the shadow's queue, so each started activity can be followed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Resolving through the package manager checks the manifest, so an implicit intent, such
		// as one carrying only an action, must match a declared filter.
		ResolveInfo target = from.getPackageManager().resolveActivity(intent, 0);
		assertEquals(type.getName(), target.activityInfo.name);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
