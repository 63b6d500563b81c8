package com.renleren.doing;

import static org.junit.Assert.assertTrue;

import com.renleren.doing.activity.LoginActivity;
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
}
