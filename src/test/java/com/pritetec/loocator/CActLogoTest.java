/*
 * Finds the launcher activity through the package manager instead of naming it, starts it and
 * waits until it starts another screen. It checks the logo container, that settings were loaded,
 * that the next screen is CActLogin and that the first screen finishes.
 */
package com.pritetec.loocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a launcher does and prints the screen it reaches. */
@RunWith(TestEnv.Runner.class)
public class CActLogoTest
{
	@Test
	public void launcherShowsLogoThenLogin() throws Exception
	{
		TestEnv.start();
		Intent launch = TestEnv.app().getPackageManager().getLaunchIntentForPackage(TestEnv.app().getPackageName());
		// The launch intent names the class only as a string, so it is loaded by reflection and
		// narrowed to Activity for buildActivity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> logo = Robolectric.buildActivity(cls, launch).setup();
		assertNotNull(logo.get().findViewById(R.id.logo_container));

		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off Robolectric's queue, so the result is kept
		// in the one-element array the lambda can write to, and waitFor waits until one appears.
		TestEnv.waitFor(() -> (next[0] = shadowOf(logo.get()).getNextStartedActivity()) != null);
		System.out.println("Launcher " + cls.getSimpleName() + " reached " + next[0].getComponent().getShortClassName());
		assertTrue(TestEnv.app().isSettingsLoaded());
		assertEquals(CActLogin.class.getName(), next[0].getComponent().getClassName());
		assertTrue(logo.get().isFinishing());
	}
}
