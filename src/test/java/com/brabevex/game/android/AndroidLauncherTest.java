package com.brabevex.game.android;

import static org.junit.Assert.assertTrue;

import com.brabevex.game.Main;
import com.brabevex.host.Gles20Shadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gles20Shadow.class)
public class AndroidLauncherTest {

	@Test
	public void launcherHandsTheGameToLibgdx() {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		assertTrue(launcher.getApplicationListener() instanceof Main);
	}
}
