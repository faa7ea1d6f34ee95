/*
 * Builds a subcategory from one JSON object by copying its id, name and catId strings; getString
 * throws JSONException when any of the three keys is missing.
 */
package com.calronix.walmart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry for subcategory list items
 *
 */
public class SubCategoryEntry {

	// Subcategories
	String id;
	String name;
	String catId;

	public static SubCategoryEntry create(JSONObject json) throws JSONException {
		SubCategoryEntry entry = new SubCategoryEntry();
		entry.id = json.getString("id");
		entry.name = json.getString("name");
		entry.catId = json.getString("catId");
		return entry;
	}
}
