/*
 * Covers the detail screen's own feed request. A successful response replaces the title and
 * description with the channel's, and a failing one is not retried. XmlHandler must also join text
 * that the parser hands over in pieces.
 */
package com.calronix.walmart;

import static com.calronix.walmart.ProductDetailActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** The detail screen opened without TECH_ACTION, which shows a random category's feed. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailRetrieveTest {

	@Test
	public void retrievedFeedReplacesTheShownProduct() throws Exception {
		try (FeedStub stub = new FeedStub()) {
			ProductDetailActivity detail = openWithoutTechAction();
			// The category is random, so the test waits for any title starting with Feed and then
			// reads the category back out of it.
			TestHost.waitFor(() -> text(detail, R.id.detail_title).startsWith("Feed "));

			String category = text(detail, R.id.detail_title).substring("Feed ".length());
			// The feed server writes Feed <id> as the channel title and Products of feed <id> as
			// its description, so both must name the same category.
			assertEquals("Products of feed " + category, text(detail, R.id.detail_desc));
		}
	}

	@Test
	public void failedRetrieveIsNotStartedAgain() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Binds the port the app requests instead of starting the feed server, answers 500 with no
		// body and counts every request.
		HttpServer feed = HttpServer.create(new InetSocketAddress(FeedStub.port()), 0);
		feed.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		feed.start();
		try {
			openWithoutTechAction();
			TestHost.waitFor(() -> requests.get() > 0);
			long end = System.currentTimeMillis() + 1000;
			// Keeps running the main looper for one more second, so any retry the activity queued
			// would reach the server before the count is checked.
			TestHost.waitFor(() -> System.currentTimeMillis() > end);

			assertEquals(1, requests.get());
		} finally {
			feed.stop(0);
		}
	}

	@Test
	public void feedTextSplitAroundEntitiesIsKeptWhole() throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XmlHandler handler = new XmlHandler();
		// A SAX parser may split text into several characters calls around each entity, so the
		// handler has to join the pieces to produce these strings.
		spf.newSAXParser().parse(new InputSource(new StringReader("<rss><channel>"
				+ "<title>Cable &amp; Adapter</title><description>A &lt;b&gt;bold&lt;/b&gt; pick"
				+ "</description></channel></rss>")), handler);

		assertEquals("Cable & Adapter", handler.getParsedData().title);
		assertEquals("A <b>bold</b> pick", handler.getParsedData().desc);
	}

	private static ProductDetailActivity openWithoutTechAction() {
		WalmartDataSet shown = new WalmartDataSet();
		// This title differs from any feed's, so the wait only passes once the retrieved feed has
		// replaced it.
		shown.title = "Shown";
		return Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("entry", shown)).setup().get();
	}
}
