/*
 * Holds a category's name and id, built from a JSON object in which both "name" and "id" must be
 * present, or create throws JSONException.
 */
package com.calronix.walmart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry for list items
 *
 */
public class CategoryEntry {

	// Categories
	String name;
	String catId;

	public static CategoryEntry create(JSONObject json) throws JSONException {
		CategoryEntry entry = new CategoryEntry();
		entry.name = json.getString("name");
		entry.catId = json.getString("id");
		return entry;
	}
}
