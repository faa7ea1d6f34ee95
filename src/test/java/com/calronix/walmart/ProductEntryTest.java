/*
 * Builds one product from a JSON object holding a value for every field, sends it through a Parcel
 * and checks each field on the copy. Writes and reads that are out of step in the Parcelable code
 * therefore show up as a wrong field. A second test removes sku and expects null.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductEntryTest {

	@Test
	public void productFromJsonComesBackUnchangedThroughAParcel() throws Exception {
		ProductEntry entry = ProductEntry.create(product());
		Parcel parcel = Parcel.obtain();
		entry.writeToParcel(parcel, 0);
		// Rewinds the parcel so the creator reads from the first written value; without this,
		// reading would start at the end.
		parcel.setDataPosition(0);
		ProductEntry read = ProductEntry.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals("http://shop/p/7", read.url);
		assertTrue(read.inStoreAvailability);
		// The JSON key new lands in isNew.
		assertTrue(read.isNew);
		assertTrue(read.freeShipping);
		assertEquals(1234567L, read.sku);
		// A delta of 0 requires exactly the double that was put into the JSON.
		assertEquals(19.88, read.salePrice, 0);
		assertEquals("In stores", read.inStoreAvailabilityText);
		assertEquals(24.97, read.regularPrice, 0);
		assertEquals("Online", read.onlineAvailabilityText);
		assertEquals("http://m.shop/p/7", read.mobileUrl);
		assertEquals("http://shop/7.png", read.image);
		assertEquals(4.5, read.shippingCost, 0);
		assertEquals("http://shop/7s.png", read.thumbnailImage);
		// The numeric character references in name and longDescription come back as the characters
		// they encode.
		assertEquals("Speaker\u00ae", read.name);
		assertEquals("Long \u2022 text", read.longDescription);
		assertEquals("Short", read.shortDescription);
		assertEquals(5.09, read.dollarSavings, 0);
		assertEquals("http://shop/7l.png", read.largeImage);
		assertEquals("12", read.customerReviewCount);
		assertEquals("4.5", read.customerReviewAverage);
		assertEquals("Band", read.artistName);
	}

	@Test
	public void productWithoutARequiredFieldIsNull() throws Exception {
		JSONObject json = product();
		// With sku missing, create returns null instead of throwing, so callers have to check the
		// result.
		json.remove("sku");
		assertNull(ProductEntry.create(json));
	}

	private static JSONObject product() throws Exception {
		return new JSONObject().put("url", "http://shop/p/7").put("inStoreAvailability", true)
				.put("sku", 1234567L).put("new", true).put("salePrice", 19.88)
				.put("freeShipping", true).put("inStoreAvailabilityText", "In stores")
				.put("regularPrice", 24.97).put("onlineAvailabilityText", "Online")
				.put("mobileUrl", "http://m.shop/p/7").put("image", "http://shop/7.png")
				.put("shippingCost", 4.5).put("thumbnailImage", "http://shop/7s.png")
				.put("name", "Speaker&#174;").put("longDescription", "Long &#8226; text")
				.put("shortDescription", "Short").put("dollarSavings", 5.09)
				.put("largeImage", "http://shop/7l.png").put("customerReviewCount", "12")
				.put("customerReviewAverage", "4.5").put("artistName", "Band");
	}
}
