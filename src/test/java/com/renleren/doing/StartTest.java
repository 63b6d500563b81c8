/*
 * Two Robolectric tests drive StartActivity through a Host. The first checks that a first start
 * reaches the login screen with its phone form shown. The second registers and logs in, then
 * finishes a fresh start screen at once and pumps time to confirm no main screen appears.
 */
package com.renleren.doing;

import static org.junit.Assert.assertTrue;

import com.renleren.doing.activity.LoginActivity;
import com.renleren.doing.activity.MainActivity;
import com.renleren.doing.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartShowsLogin() {
		Host host = new Host();
		host.launch(StartActivity.class, null);
		assertTrue(host.waitFor(LoginActivity.class, 10000).findViewById(R.id.loginForPhone).isShown());
	}

	/** Leaving the start screen during its countdown (logged in): it opens no screen afterwards. */
	@Test
	public void leftDuringCountdown() {
		Host host = new Host();
		AccountSteps.registerAndLogin(host, "倒计时", "secret1");
		StartActivity again = host.launch(StartActivity.class, null);
		again.finish();
		host.step();
		// Pumping 2500 ms lets any pending countdown callback run before the check.
		host.pump(2500);
		assertTrue(host.activities.stream().noneMatch(c -> c.get() instanceof MainActivity));
	}
}
