/*
 * Shared Robolectric harness. start replays the launch, lets the splash's wait run out and builds
 * whatever activity the splash started. device registers the share chooser, grants permissions,
 * and supplies a microphone and media durations. run is also a test of its own: for each entry in
 * the calls property it calls a method, lets 3 s pass, and runs any of the app's activities that
 * the call started, feeding its result back. It then prints the latest toast and dialog.
 */
package com.zeus.animal;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Robolectric as the app's host: starts the manifest's launcher activity, moves on to the activity
 * it starts, and calls that activity's methods by name as the game's scripts do, e.g.
 * -Dcalls="GetVersion;showShare 12|alice;StartRecording 3,/tmp/a.amr;com.ads.ad.ADCode.showBanner".
 * A call's arguments are split at commas; each is an int or a String as the method takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/** Starts the launcher activity and returns the activity it moves on to after its splash. */
	public static ActivityController<? extends Activity> start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		// 3 s covers the splash's 2 s wait after a failed ad, so the next intent is already
		// recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("started " + next + ", splash finished: " + splash.isFinishing());
		// The controller is returned after setup (create, start, resume), so tests can still pause
		// or destroy the activity.
		return Robolectric.buildActivity(activityClass(next), next).setup();
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Needs an explicit intent; an intent with no component cannot be mapped to a class.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device the app runs on: a share sheet, the app's permissions granted, a microphone that
	 * gives 40 ms of silence a read, and media files of 3 s.
	 */
	public static void device() {
		Application app = RuntimeEnvironment.getApplication();
		// With checkActivities on, starting an activity nothing resolves throws, which is why the
		// chooser is registered next.
		shadowOf(app).checkActivities(true);
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
		IntentFilter share = new IntentFilter(Intent.ACTION_CHOOSER);
		share.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, share);
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return 0;
				}
				return sizeInBytes;
			}
		});
		// Every media source reports a duration of 3000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/** Calls a method by name, private ones too, as the game's scripts do; a null target calls a static one. */
	public static Object call(Class<?> type, Object target, String name, Object... args) throws Exception {
		// The first method with that name and argument count wins, so overloads with the same
		// count are not told apart.
		Method method = find(type, name, args.length);
		method.setAccessible(true);
		return method.invoke(target, args);
	}

	/** What has reached the engine through UnitySendMessage, as "object.method(message)". */
	public static List<String> engine() {
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/** A field's value, private ones too. */
	public static Object field(Object target, String name) throws ReflectiveOperationException {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	@Test
	public void run() throws Exception {
		// Shadow log lines go to standard output, so engine messages and SDK logs appear in the
		// run's output.
		ShadowLog.stream = System.out;
		device();
		Activity main = start().get();
		for (String call : System.getProperty("calls", "").split(";")) {
			// Empty entries are skipped, including the single "" that the default empty property
			// splits into.
			if (call.isEmpty()) {
				continue;
			}
			// "StartRecording 3,/tmp/a.amr" splits into the name and "3,/tmp/a.amr", then into "3"
			// and "/tmp/a.amr", so no argument can contain a comma.
			String[] parts = call.split(" ", 2);
			String[] args = parts.length > 1 ? parts[1].split(",") : new String[0];
			// A dot marks a static call: "com.ads.ad.ADCode.showBanner" gives the class
			// com.ads.ad.ADCode and the name showBanner. With no dot, dot is -1 and the whole text
			// names a method on the main activity.
			int dot = parts[0].lastIndexOf('.');
			Class<?> type = dot < 0 ? main.getClass() : Class.forName(parts[0].substring(0, dot));
			String name = parts[0].substring(dot + 1);
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				// An argument becomes an int when the matching parameter is int and stays a String
				// otherwise: "3" becomes 3 and "/tmp/a.amr" stays text.
				values[i] = find(type, name, args.length).getParameterTypes()[i] == int.class ? Integer.parseInt(args[i]) : args[i];
			}
			System.out.println("> " + call + " returned " + call(type, dot < 0 ? main : null, name, values));
			idle();
			Intent started = shadowOf(main).getNextStartedActivity();
			// A share goes through a chooser whose EXTRA_INTENT holds the actual request, so that
			// request is printed with its extras.
			Intent inner = started == null ? null : started.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("  started: " + (started == null ? null : started.toUri(0))
					+ (inner == null ? "" : " with " + inner + " " + inner.getExtras()));
			// Only an explicit intent names one of the app's own activities; chooser intents carry
			// no component.
			if (started != null && started.getComponent() != null) {
				// One of the app's own screens: run it and hand its result back.
				Activity screen = Robolectric.buildActivity(activityClass(started), started).setup().get();
				idle();
				System.out.println("  " + screen.getLocalClassName() + " finished: " + screen.isFinishing());
				// The screen's result code and intent reach main's onActivityResult for the intent
				// that started it.
				shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast() + ", dialog: "
					+ (dialog == null ? null : shadowOf(dialog).getTitle() + (dialog.isShowing() ? " showing" : "")));
		}
	}

	/** Lets 3 s pass, on the main looper and for the SDKs' own threads. */
	public static void idle() throws InterruptedException {
		// 30 rounds of 100 ms, giving 3 s of looper time and 3 s of real time for background
		// threads.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static Method find(Class<?> type, String name, int count) {
		// Walks up the class chain, so methods declared in superclasses such as
		// UnityPlayerActivity are found too.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == count) {
					return m;
				}
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + count + " arguments");
	}
}
