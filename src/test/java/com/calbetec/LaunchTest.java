/*
 * Resolves the app's launcher activity through the package manager, starts it, and prints its
 * visible view tree as indented text. It then checks that the launcher is Home and that both tiles
 * and their labels are on screen.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does: the activity that the manifest's MAIN/LAUNCHER intent
 * resolves to, run through create, start and resume. Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherIntentOpensHomeWithItsTiles() throws Exception {
		// setPackage limits resolution to this app's own manifest.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// asSubclass throws a ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity started = Robolectric.buildActivity(launcher, launch).setup().get();

		StringBuilder screen = new StringBuilder();
		describe(started.getWindow().getDecorView(), "", screen);
		System.out.println("Launched " + launcher.getSimpleName() + ":\n" + screen);

		assertEquals(Home.class, launcher);
		assertTrue(started.findViewById(R.id.Gallery).isShown());
		assertTrue(started.findViewById(R.id.Camera).isShown());
		assertTrue(screen.toString().contains("\"Gallery\""));
		assertTrue(screen.toString().contains("\"Camera\""));
	}

	private static void describe(View view, String indent, StringBuilder out) {
		// isShown is false when this view or any of its ancestors is not VISIBLE, so a hidden
		// subtree is left out whole.
		if (!view.isShown()) {
			return;
		}
		out.append(indent).append(view.getClass().getSimpleName());
		// View.NO_ID is -1, so views without an id get no name.
		if (view.getId() > 0) {
			out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		// Only text views with non-empty text show it, in quotes; the launch test looks for the
		// quoted labels.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" \"").append(((TextView) view).getText()).append('"');
		}
		// Each line ends with the laid-out width x height in pixels; children follow two spaces
		// deeper.
		out.append(" ").append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent + "  ", out);
			}
		}
	}
}
