/*
 * Reaches the detail screen the way a user would: category 400, its first subcategory, then a
 * tapped product. One feed server process is shared by every test in the class. The checks cover
 * the shown fields, the scaled thumbnail, the link tap, and the email and home menu items.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {
	private static FeedStub stub;

	/**
	 * Started once for the class and stopped in stopFeed, because every test loads its product
	 * list from it; if it fails to start, the whole class fails.
	 */
	@BeforeClass
	public static void startFeed() throws Exception {
		stub = new FeedStub();
	}

	@AfterClass
	public static void stopFeed() throws Exception {
		stub.close();
	}

	@Test
	public void tappedProductShowsItsDetailAndThumbnail() throws Exception {
		ProductDetailActivity detail = openDetail(1);
		ImageView thumbnail = (ImageView) detail.findViewById(R.id.thumbnail);
		// The thumbnail arrives after a background download, so the checks below wait until the
		// image view has a bitmap.
		TestHost.waitFor(() -> TestHost.bitmap(thumbnail) != null);

		assertEquals("com.calronix.walmart.TECH_ACTION", detail.getIntent().getAction());
		assertEquals("Portable Speaker", text(detail, R.id.detail_title));
		// The img tag from the feed's description is replaced by U+FFFC and the bold tags around
		// the price are dropped, which leaves plain text.
		assertEquals("\ufffc Water-resistant speaker with ten hours of play. $34.00",
				text(detail, R.id.detail_desc));
		assertEquals("Fri, 11 Dec 2026 09:00:00 GMT", text(detail, R.id.detail_date));
		Bitmap bitmap = TestHost.bitmap(thumbnail);
		// The server's 300x200 image is shown 250 wide with its ratio kept: 200 × 250 / 300 =
		// 166.67, which ends up as 166.
		assertEquals(250, bitmap.getWidth());
		assertEquals(166, bitmap.getHeight());
	}

	@Test
	public void tappingTheLinkImageViewsTheProductLink() throws Exception {
		ProductDetailActivity detail = openDetail(0);
		detail.findViewById(R.id.mobileUrl).performClick();

		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The feed server builds each link as /product/<n> from the product's index in its
		// catalogue, so position 0 here is catalogue entry 3.
		assertEquals(FeedStub.url("/product/3"), view.getDataString());
	}

	@Test
	public void menuEmailOffersTheLinkToSend() throws Exception {
		ProductDetailActivity detail = openDetail(2);
		shadowOf(detail).getOptionsMenu().performIdentifierAction(R.id.email, 0);

		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Product from Walmart", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(FeedStub.url("/product/5"), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuHomeGoesBackToTheCategories() throws Exception {
		ProductDetailActivity detail = openDetail(0);
		shadowOf(detail).getOptionsMenu().performIdentifierAction(R.id.home, 0);

		// follow fails unless the started intent resolves to CategoryActivity.
		TestHost.follow(detail, CategoryActivity.class);
	}

	private static ProductDetailActivity openDetail(int position) throws Exception {
		return TestHost.tap(ProductsListActivityTest.openProducts("400", 0), position,
				ProductDetailActivity.class);
	}

	static String text(ProductDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
