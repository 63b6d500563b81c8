package com.renleren.doing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * The host's part under Robolectric: starts the stand-in server, launches the activities and
 * services the app starts, hands results back, and pumps the main looper while replies arrive.
 */
public class Host {
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/** Intents for apps outside this one (camera, gallery, crop ...), with the activity that sent each. */
	public final java.util.Map<Intent, Activity> outside = new java.util.LinkedHashMap<>();
	private final java.util.Map<Activity, Activity> parents = new java.util.HashMap<>();
	private final File screens;
	private int shots;

	public Host(File screens) {
		this.screens = screens;
		// a new install: forget the preferences object an earlier test's application left behind
		try {
			java.lang.reflect.Field prefs = com.renleren.doing.util.SharePerfenceUtils.class.getDeclaredField("sharePerfenceUtils");
			prefs.setAccessible(true);
			prefs.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// and the image loader it set up: its disk cache lies in that application's folders
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		com.renleren.doing.util.DoingApp.initImageLoader(app());
		try {
			StandInServer.start();
		} catch (java.net.BindException e) {
			// another class loader of this JVM runs it already
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Host() {
		this(null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// LocalActivityManager (MainActivity's tabs) launches through ActivityThread, whose SDK-sandbox check
		// (behind this flag) needs a system context and package manager call that Robolectric lacks
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				new com.android.sdksandbox.flags.CustomFeatureFlags((flag, value) -> false));
		Activity parent = current();
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent).setup();
		activities.add(c);
		parents.put(c.get(), parent);
		shoot(c.get());
		return c.get();
	}

	/** The newest activity that has not finished. */
	public Activity current() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	/** Runs the main looper, started services and activities, until the condition holds. */
	public void until(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for an activity of the class to show and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> cls, long millis) {
		until(() -> cls.isInstance(current()), millis);
		return (T) current();
	}

	/** Pumps for a while. */
	public void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		until(() -> System.currentTimeMillis() > end, millis + 10000);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		while ((service = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
			Activity a = c.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				c.pause().stop().destroy();
				deliverResult(a);
			}
		}
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				outside.put(next, current());
				continue;
			}
			try {
				launch((Class) Class.forName(next.getComponent().getClassName()), parcelled(next));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The intent as the system hands it on: extras copied through a Parcel, not shared with the sender. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	/** Waits for an intent with this action for an outside app and returns it. */
	public Intent asked(String action, long millis) {
		until(() -> outside.keySet().stream().anyMatch(i -> action.equals(i.getAction())), millis);
		return outside.keySet().stream().filter(i -> action.equals(i.getAction())).findFirst().get();
	}

	/** Answers an outside app's intent as that app would, to the activity that sent it. */
	public void answer(Intent asked, int resultCode, Intent data) {
		shadowOf(outside.remove(asked)).receiveResult(asked, resultCode, data);
		step();
	}

	/** Hands a finished activity's result to the one that started it, when it asked for one. */
	private void deliverResult(Activity finished) {
		Activity parent = parents.get(finished);
		if (parent == null || parent.isFinishing()) {
			return;
		}
		try {
			shadowOf(parent).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		} catch (RuntimeException notForResult) {
			// started without startActivityForResult
		}
	}

	/** Writes a PNG of the activity's window into the screens folder, when there is one. */
	public void shoot(Activity a) {
		if (screens == null) {
			return;
		}
		shadowOf(Looper.getMainLooper()).idle();
		View decor = a.getWindow().getDecorView();
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		screens.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(screens, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName())))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
