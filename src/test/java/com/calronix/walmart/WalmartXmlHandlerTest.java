/*
 * Parses a three-item RSS string with WalmartXmlHandler. Each item's title, link and date must be
 * copied as they are. The escaped HTML in each description must yield the image URL, the price and
 * a plain-text description.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class WalmartXmlHandlerTest {

	@Test
	public void itemsComeInDocumentOrderWithImageAndPriceFromTheirDescription() throws Exception {
		String rss = "<rss version=\"2.0\"><channel><title>Feed 1</title>"
				+ "<description>Products of feed 1</description>"
				+ item("Denim Jacket", "http://shop/p/0", "&lt;img src=&quot;http://shop/0.png&quot; /&gt;"
						+ " Blue. &lt;b&gt;$24.97&lt;/b&gt;")
				+ item("Wool Scarf", "http://shop/p/1", "&lt;img src=&quot;http://shop/1.png&quot;&gt;"
						+ " Warm &amp; soft. &lt;b&gt;$1,012.97&lt;/b&gt; each")
				+ item("Gift Card", "http://shop/p/2", "Hi")
				+ "</channel></rss>";
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		WalmartXmlHandler handler = new WalmartXmlHandler();
		spf.newSAXParser().parse(new InputSource(new StringReader(rss)), handler);

		ArrayList<WalmartDataSet> items = handler.getParsedData();
		assertEquals(3, items.size());
		assertEquals("Denim Jacket", items.get(0).title);
		assertEquals("http://shop/0.png", items.get(0).thumbImageUrl);
		assertEquals("24.97", items.get(0).rate);
		assertEquals("Wool Scarf", items.get(1).title);
		assertEquals("http://shop/p/1", items.get(1).url);
		assertEquals("Mon, 07 Dec 2026", items.get(1).pubDate);
		assertEquals("http://shop/1.png", items.get(1).thumbImageUrl);
		// The price keeps its thousands comma and loses its dollar sign.
		assertEquals("1,012.97", items.get(1).rate);
		// In the text, the image becomes U+FFFC, the bold tags are dropped and the ampersand
		// entity is decoded.
		assertEquals("\ufffc Warm & soft. $1,012.97 each", items.get(1).desc);
		assertEquals("Gift Card", items.get(2).title);
	}

	private static String item(String title, String link, String description) {
		return "<item><title>" + title + "</title><link>" + link + "</link>"
				+ "<pubDate>Mon, 07 Dec 2026</pubDate><description>" + description
				+ "</description></item>";
	}
}
