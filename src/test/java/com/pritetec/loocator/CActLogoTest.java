package com.pritetec.loocator;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CActLogoTest
{
	@Test
	public void launcherShowsLogo()
	{
		CActLogo act = Robolectric.buildActivity(CActLogo.class).setup().get();
		assertNotNull(act.findViewById(R.id.logo_container));
	}
}
