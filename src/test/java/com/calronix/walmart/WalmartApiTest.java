/*
 * Checks WalmartApi.fetchProduct against a server on the feed port that answers with JSON only for
 * feed 13. A JSON body is parsed into a JSONObject, a non-JSON body becomes an IOException, and an
 * unreachable server causes a different exception.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalmartApiTest {
	private final WalmartApi api = WalmartApplication.mApi;

	@Test
	public void fetchProductParsesTheFeedBodyAsJson() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(FeedStub.port()), 0);
		server.createContext("/servlet/FeedGenerator", exchange -> {
			// The first assertion passes only if fetchProduct("13", 10) sends exactly feed=13 as
			// the query; feed 14 gets an RSS body that cannot parse as JSON.
			byte[] body = ("feed=13".equals(exchange.getRequestURI().getQuery())
					? "{\"total\":2,\"products\":[{\"sku\":1},{\"sku\":2}]}" : "<rss/>").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			assertEquals(2, api.fetchProduct("13", 10).getJSONArray("products").length());
			try {
				api.fetchProduct("14", 10);
				fail();
			} catch (IOException e) {
				assertEquals("Could not parse JSON.", e.getMessage());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedRequestIsAPlainNetworkError() throws Exception {
		// Nothing listens on the port here, so the connection fails; unlike a parse failure, this
		// is not an IOException, and its message is Network Error.
		try {
			api.fetchProduct("13", 10);
			fail();
		} catch (Exception e) {
			assertFalse(e instanceof IOException);
			assertEquals("Network Error", e.getMessage());
		}
	}
}
