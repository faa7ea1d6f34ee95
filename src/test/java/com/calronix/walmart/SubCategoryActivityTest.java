/*
 * Taps categories on the real category screen and checks the subcategory names that are shown and
 * stored. It then opens the subcategory screen directly with an id that no category has.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubCategoryActivityTest {

	@Test
	public void tappedCategoryListsAndStoresItsSubcategories() throws Exception {
		CategoryActivity categories = Robolectric.setupActivity(CategoryActivity.class);

		assertEquals(Arrays.asList("97\u00a2 Shipping", "Clearance", "New Arrivals",
				"Rollbacks"), open(categories, 0));
		// Positions 0 and 3 are the categories stored under 100 and 400, which the database checks
		// below rely on.
		assertEquals(Arrays.asList("Clearance", "New Arrivals", "Rollbacks",
				"Special Buys"), open(categories, 3));
		assertEquals(4, WalmartApplication.mDb.fetchAllSubCategories("100").size());
		// Subcategories come back in the order shown, so the fourth one of 400 has id 16.
		assertEquals("16", WalmartApplication.mDb.fetchAllSubCategories("400").get(3).id);
	}

	@Test
	public void categoryWithoutSubcategoriesGivesAnEmptyList() throws Exception {
		Intent intent = new Intent().putExtra("id", "999");
		ListView list = Robolectric.buildActivity(SubCategoryActivity.class, intent)
				.setup().get().getListView();
		// An unknown id still gets an adapter, just one with no rows, so waiting for the adapter
		// does not time out.
		TestHost.waitFor(() -> list.getAdapter() != null);

		assertEquals(Collections.emptyList(), TestHost.rows(list, R.id.category_title));
	}

	private static List<String> open(CategoryActivity categories, int position)
			throws Exception {
		ListView list = TestHost.tap(categories, position, SubCategoryActivity.class)
				.getListView();
		TestHost.waitFor(() -> list.getAdapter() != null);
		return TestHost.rows(list, R.id.category_title);
	}
}
