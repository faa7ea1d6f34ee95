/*
 * Holds one product's data, parsed from a JSON object and passed between components as a
 * Parcelable. create reads the required keys directly and the optional ones only when they are
 * present and not null. It decodes HTML entities in the name and both descriptions with
 * Utils.decodeEntities, and returns null if anything fails. The Parcel constructor and
 * writeToParcel must keep the same field order, because a Parcel is read back strictly in
 * sequence.
 */
package com.calronix.walmart;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ProductEntry implements Parcelable {
	String url;
	boolean inStoreAvailability;
	long sku;
	boolean isNew;
	double salePrice;
	boolean freeShipping;
	String inStoreAvailabilityText;
	double regularPrice;
	String onlineAvailabilityText;
	String mobileUrl;
	String image;
	double shippingCost;
	String thumbnailImage;
	String name;
	String longDescription;
	String shortDescription;
	double dollarSavings;
	String largeImage;
	String customerReviewCount;
	String customerReviewAverage;
	String artistName;
	/**
	 * Not written to the Parcel, so a copy rebuilt from a Parcel always has a null bThumb.
	 */
	Bitmap bThumb;

	public ProductEntry() {
		// empty constructor
	}

	/**
	 * Returns null, not a partial entry, when any required key is missing or has the wrong type,
	 * so callers must check for null.
	 */
	public static ProductEntry create(JSONObject json) {
		ProductEntry entry = new ProductEntry();
		try {
			entry.url = json.getString("url");
			entry.inStoreAvailability = json.getBoolean("inStoreAvailability");
			entry.sku = json.getLong("sku");
			entry.isNew = json.getBoolean("new");
			entry.salePrice = json.getDouble("salePrice");
			entry.freeShipping = json.getBoolean("freeShipping");
			entry.inStoreAvailabilityText = json
					.getString("inStoreAvailabilityText");
			entry.regularPrice = json.getDouble("regularPrice");
			entry.onlineAvailabilityText = json
					.getString("onlineAvailabilityText");
			entry.mobileUrl = json.getString("mobileUrl");
			// An optional key that is absent or JSON null leaves its String field null, or 0.0 for
			// dollarSavings.
			if (json.has("image") && !json.isNull("image")) {
				entry.image = json.getString("image");
			}
			entry.shippingCost = json.getDouble("shippingCost");
			entry.thumbnailImage = json.getString("thumbnailImage");
			entry.name = Utils.decodeEntities(json.getString("name"));
			if (json.has("longDescription") && !json.isNull("longDescription")) {
				entry.longDescription = Utils.decodeEntities(json
						.getString("longDescription"));
			}
			if (json.has("shortDescription")
					&& !json.isNull("shortDescription")) {
				entry.shortDescription = Utils.decodeEntities(json
						.getString("shortDescription"));
			}
			if (json.has("dollarSavings") && !json.isNull("dollarSavings")) {
				entry.dollarSavings = json.getDouble("dollarSavings");
			}
			if (json.has("largeImage") && !json.isNull("largeImage")) {
				entry.largeImage = json.getString("largeImage");
			}
			// JSONObject.isNull is also true for a missing key, so this check behaves like the has
			// and isNull checks used for the other optional keys.
			if (!json.isNull("customerReviewCount")) {
				entry.customerReviewCount = json
						.getString("customerReviewCount");
			}
			if (!json.isNull("customerReviewAverage")) {
				entry.customerReviewAverage = json
						.getString("customerReviewAverage");
			}
			if (json.has("artistName") && !json.isNull("artistName")) {
				entry.artistName = json.getString("artistName");
			}
		} catch (Exception e) {
			e.printStackTrace();
			entry = null;
		}
		return entry;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; any change to one must be
	 * made to the other.
	 */
	private ProductEntry(Parcel in) {
		url = in.readString();
		// Booleans travel as ints, so 1 reads back as true and 0 as false.
		inStoreAvailability = in.readInt() != 0;
		sku = in.readLong();
		isNew = in.readInt() != 0;
		salePrice = in.readDouble();
		freeShipping = in.readInt() != 0;
		inStoreAvailabilityText = in.readString();
		regularPrice = in.readDouble();
		onlineAvailabilityText = in.readString();
		mobileUrl = in.readString();
		image = in.readString();
		shippingCost = in.readDouble();
		thumbnailImage = in.readString();
		name = in.readString();
		longDescription = in.readString();
		shortDescription = in.readString();
		dollarSavings = in.readDouble();
		largeImage = in.readString();
		customerReviewCount = in.readString();
		customerReviewAverage = in.readString();
		artistName = in.readString();
	}

	/**
	 * No special objects such as file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeInt(inStoreAvailability ? 1 : 0);
		dest.writeLong(sku);
		dest.writeInt(isNew ? 1 : 0);
		dest.writeDouble(salePrice);
		dest.writeInt(freeShipping ? 1 : 0);
		dest.writeString(inStoreAvailabilityText);
		dest.writeDouble(regularPrice);
		dest.writeString(onlineAvailabilityText);
		dest.writeString(mobileUrl);
		dest.writeString(image);
		dest.writeDouble(shippingCost);
		dest.writeString(thumbnailImage);
		dest.writeString(name);
		dest.writeString(longDescription);
		dest.writeString(shortDescription);
		dest.writeDouble(dollarSavings);
		dest.writeString(largeImage);
		dest.writeString(customerReviewCount);
		dest.writeString(customerReviewAverage);
		dest.writeString(artistName);
	}

	/**
	 * The Parcelable framework uses CREATOR to rebuild instances and arrays of them from a Parcel.
	 */
	public static final Parcelable.Creator<ProductEntry> CREATOR = new Parcelable.Creator<ProductEntry>() {
		public ProductEntry createFromParcel(Parcel in) {
			return new ProductEntry(in);
		}

		public ProductEntry[] newArray(int size) {
			return new ProductEntry[size];
		}
	};
}
