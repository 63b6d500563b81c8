package com.renleren.doing;

import com.renleren.doing.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the stand-in server, launches StartActivity under
 * Robolectric and writes a PNG of each screen the app shows into target/screens/.
 * Not a test: surefire's default includes skip it; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() {
		Host host = new Host(new File("target/screens"));
		host.launch(StartActivity.class, null);
		host.pump(Long.getLong("doing.seconds", 6) * 1000);
	}
}
