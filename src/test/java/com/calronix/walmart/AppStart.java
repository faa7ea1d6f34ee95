/*
 * Finds the launcher through the package manager instead of naming a class, so changing the
 * launcher in the manifest changes what this starts.
 */
package com.calronix.walmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's launcher activity in Robolectric, as Android would, and
 * prints the rows of its first screen. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Only this package's activities match; get(0) throws when the manifest declares no
		// launcher, and when several match, the first one returned is used.
		ResolveInfo launcher = context.getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		// Makes the intent explicit, so the activity receives what Android would hand it.
		launch.setClassName(context, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
				launch).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The adapter is set only after the app's background task finishes, so reading rows any
		// earlier would hit a null adapter.
		TestHost.waitFor(() -> list.getAdapter() != null);
		System.out.println(launcher.activityInfo.name + " shows:");
		for (String row : TestHost.rows(list, R.id.category_title)) {
			System.out.println("  " + row);
		}
	}
}
