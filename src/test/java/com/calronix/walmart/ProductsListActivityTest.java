/*
 * Opens the product list through the subcategory screen and checks the three products of category
 * 400's first subcategory: their prices, their thumbnails and the progress dialog. A second test
 * opens the same screen with no feed server running.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductsListActivityTest {

	@Test
	public void subcategoryListsEachProductThenItsThumbnail() throws Exception {
		try (FeedStub stub = new FeedStub()) {
			ListView list = openProducts("400", 0).getListView();
			// Thumbnails load after the rows appear, so the wait covers both the adapter and all
			// three images.
			TestHost.waitFor(() -> list.getAdapter() != null
					&& thumbnail(list, 0) != null && thumbnail(list, 1) != null
					&& thumbnail(list, 2) != null);

			assertEquals(Arrays.asList("USB Headphones", "Portable Speaker",
					"HDMI Cable & Adapter"), TestHost.rows(list, R.id.item_title));
			// Each price is the bold amount from the item's description, without the dollar sign.
			assertEquals(Arrays.asList("19.88", "34.00", "8.97"),
					TestHost.rows(list, R.id.item_rate));
			assertEquals(150, thumbnail(list, 2).getWidth());
			// The server's 300x200 image comes back halved to 150x100.
			assertEquals(100, thumbnail(list, 2).getHeight());
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			// The progress dialog created for the load must already be dismissed once loading
			// finishes.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void feedServerDownClosesTheDialogAndLeavesTheListEmpty() throws Exception {
		// No FeedStub is started, so the request fails; the dialog must still close, and no rows
		// appear.
		ListView list = openProducts("100", 1).getListView();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		assertEquals(0, list.getCount());
	}

	/** Opens a category's subcategories and taps the one at position, as the app does. */
	static ProductsListActivity openProducts(String catId, int position) throws Exception {
		SubCategoryActivity subcategories = Robolectric.buildActivity(
				SubCategoryActivity.class, new Intent().putExtra("id", catId)).setup().get();
		return TestHost.tap(subcategories, position, ProductsListActivity.class);
	}

	private static Bitmap thumbnail(ListView list, int position) {
		// Calling getView with no convertView builds a new row each time, so the bitmap read is
		// whatever the adapter binds now.
		return TestHost.bitmap((ImageView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.thumb_image));
	}
}
