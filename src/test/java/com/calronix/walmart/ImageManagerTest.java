/*
 * Checks ImageManager against the feed server: a fetched image comes back again as the very same
 * object, and a 404 becomes an IOException.
 */
package com.calronix.walmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
	private final ImageManager images = WalmartApplication.mImageManager;

	@Test
	public void cachedImageComesBackWithoutARequest() throws Exception {
		String url = FeedStub.url("/images/1.png");
		Bitmap fetched;
		try (FeedStub stub = new FeedStub()) {
			fetched = images.get(url, true);
		}
		assertEquals(300, fetched.getWidth());
		// The server is already stopped here, so getting the same Bitmap back proves that it came
		// from the cache and not from a second request.
		assertSame(fetched, images.get(url, true));
	}

	@Test
	public void nonOkAnswerIsAnIOException() throws Exception {
		try (FeedStub stub = new FeedStub()) {
			images.get(FeedStub.url("/images/99.png"), true);
			fail();
		} catch (IOException e) {
			assertEquals("Non OK response: 404", e.getMessage());
		}
	}
}
