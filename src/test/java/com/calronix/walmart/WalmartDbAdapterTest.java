/*
 * Writes categories and subcategories through the shared WalmartDbAdapter and reads them back,
 * checking counts, ordering and how ids move from the JSON into the stored rows.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalmartDbAdapterTest {
	private final WalmartDbAdapter db = WalmartApplication.mDb;

	@Test
	public void categoriesAreCountedAndReadBackByNameDescending() throws Exception {
		// Starts at zero because Robolectric builds a new application, and so a new database, for
		// every test.
		assertEquals(0, db.countCategory());
		ArrayList<CategoryEntry> list = new ArrayList<CategoryEntry>();
		for (String name : Arrays.asList("Baby", "Toys", "Apparel")) {
			// Each JSON id is the name's length and comes back as catId: Toys has 4 letters, so
			// its catId is 4.
			list.add(CategoryEntry.create(new JSONObject().put("id", name.length()).put("name", name)));
		}
		assertEquals(3, db.addCategories(list));

		assertEquals(3, db.countCategory());
		ArrayList<CategoryEntry> read = db.fetchAllCategories();
		assertEquals("Toys", read.get(0).name);
		assertEquals("4", read.get(0).catId);
		assertEquals("Apparel", read.get(2).name);
	}

	@Test
	public void subcategoriesAreReadBackByTheirCategoryWithTheirOwnIds() throws Exception {
		ArrayList<SubCategoryEntry> list = new ArrayList<SubCategoryEntry>();
		list.add(sub("1", "Clearance", "100"));
		// Clearance appears under two categories and both rows are kept, as the count of 3 shows.
		list.add(sub("13", "Clearance", "400"));
		list.add(sub("14", "New Arrivals", "400"));
		db.addSubCategories(list);

		assertEquals(3, db.countSubCategory());
		ArrayList<SubCategoryEntry> read = db.fetchAllSubCategories("400");
		assertEquals(2, read.size());
		assertEquals("13", read.get(0).id);
		assertEquals("400", read.get(0).catId);
		// A null category id gives an empty list rather than an exception.
		assertEquals(0, db.fetchAllSubCategories(null).size());
	}

	private static SubCategoryEntry sub(String id, String name, String catId) throws Exception {
		return SubCategoryEntry.create(new JSONObject().put("id", id).put("name", name)
				.put("catId", catId));
	}
}
