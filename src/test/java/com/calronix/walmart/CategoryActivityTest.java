/*
 * Launches the category screen and checks that its rows show the twelve categories alphabetically
 * and that the database receives all twelve.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
	private static final List<String> CATEGORIES = Arrays.asList("Apparel", "Baby",
			"Books", "Electronics", "Garden", "Home", "Jewelry", "Movies", "Music",
			"Sports", "Toys", "Video Games");

	@Test
	public void launchListsAndStoresTheTwelveCategories() throws Exception {
		CategoryActivity activity = Robolectric.setupActivity(CategoryActivity.class);
		ListView list = activity.getListView();
		TestHost.waitFor(() -> list.getAdapter() != null);

		assertEquals(CATEGORIES, TestHost.rows(list, R.id.category_title));
		assertEquals(12, WalmartApplication.mDb.countCategory());
		// The database reads names back in descending order, the reverse of the shown list, so the
		// category that is last alphabetically comes first.
		assertEquals("Video Games", WalmartApplication.mDb.fetchAllCategories().get(0).name);
	}
}
