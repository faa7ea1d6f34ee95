/*
 * Static helpers shared by the screens: fitting a bitmap into a box with a one-pixel border,
 * reading a stream into a string, picking a random category name and replacing a few numeric
 * character references. The paints are set up once in the static block and shared by every
 * scaleAndFrame call.
 */
package com.calronix.walmart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	private static final float PHOTO_BORDER_WIDTH = 1f;
	/**
	 * Opaque white as ARGB.
	 */
	private static final int PHOTO_BORDER_COLOR = 0xFFFFFFFF;
	private static final String TAG = "Utils";

	private static final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);
	private static final Paint sStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    WalmartDataSet walmartDataSet;
	private static String[] menuItems = { "Apparel", "Baby", "Books",
			"Electronics", "Garden", "Home", "Jewelry", "Movies",
			"Music", "Sports", "Toys",
					"Video Games" };
	
	private static int MIN = 0;
	/**
	 * Twelve names, so valid indices run from 0 to 11.
	 */
	private static int MAX = menuItems.length;
	private static Random rand;

    static {
        // A stroke-only paint of width 1 draws just the outline rectangle.
        sStrokePaint.setStrokeWidth(PHOTO_BORDER_WIDTH);
        sStrokePaint.setStyle(Paint.Style.STROKE);
        sStrokePaint.setColor(PHOTO_BORDER_COLOR);
        rand = new Random();
    }

    /**
     * Keeps the aspect ratio by using the smaller of the two scales. For example, 400x200 into
     * 150x100 gives scales 0.375 and 0.5, so 0.375 is used and the result is 150x75. The rectangle
     * ends at size minus 1 so the border falls on the last pixel row and column.
     */
    static Bitmap scaleAndFrame(Bitmap original, int width, int height) {
        int bitmapWidth = original.getWidth();
        int bitmapHeight = original.getHeight();

        float scaleX = (float) width / bitmapWidth;
        float scaleY = (float) height / bitmapHeight;
        float scale = Math.min(scaleX, scaleY);

        int scaledWidth = (int) (bitmapWidth * scale);
        int scaledHeight = (int) (bitmapHeight * scale);
        Bitmap bitmap = Bitmap.createScaledBitmap(
                original, scaledWidth, scaledHeight, true);

        // Draw a one-pixel border around the scaled image
        Canvas canvas = new Canvas(bitmap);
        // Anti-aliasing is off so the one-pixel line stays sharp on pixel edges, then restored
        // because the paint is shared.
        sStrokePaint.setAntiAlias(false);
        canvas.drawRect(0, 0, scaledWidth - 1, scaledHeight - 1, sStrokePaint);
        sStrokePaint.setAntiAlias(true);
        return bitmap;
    }
 
	/**
	 * Reads line by line with the platform default charset and appends "\n" to each line, so
	 * "\r\n" endings become "\n" and non-empty output always ends with a newline.
	 */
	public static String stringifyStream(final InputStream is)
			throws IOException {

		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		final StringBuilder sb = new StringBuilder();
		String next;

		while ((next = reader.readLine()) != null) {
			sb.append(next + "\n");
		}

		return sb.toString();
	}

	public static void onMenuItemSelected(Activity activity, int itemId) {

	}

	/**
	 * nextInt(MAX) yields 0 to 11, so each of the twelve names is equally likely; the loop returns
	 * on its first pass.
	 */
	public static String getRandomCategory() {		
		
		while (true) {
			int random = rand.nextInt(MAX); 
		
			return menuItems[random];
		}

	}

	/**
	 * Both "&#149;" and "&#8226;" become the same bullet character; any other text passes through
	 * unchanged.
	 */
	public static String decodeEntities(String text) {
		
		 text = text.replace("&#174;", "\u00AE");
		 text = text.replace("&#153;", "\u2122");
		 text = text.replace("&#149;", "\u2022");
		 text = text.replace("&#8226;", "\u2022");
		 return text;
	}
}
