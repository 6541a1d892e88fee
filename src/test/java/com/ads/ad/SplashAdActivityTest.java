/*
 * Tests the launcher's splash: with no ad it waits two seconds and then starts MainEntry and
 * finishes, a dismissed or clicked ad moves on at once, and back is swallowed. The splash's
 * listener is built by reflection from its first anonymous class. The tests therefore rely on that
 * class being the SplashAdListener the splash passes to the ad SDK.
 */
package com.ads.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.valrovo.wob.MainEntry;
import com.xiaomi.ad.SplashAdListener;
import com.zeus.animal.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {

	@Test
	public void launcherMovesOnToMainEntryTwoSecondsAfterTheAdFails() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zeus.animal");
		Activity splash = Robolectric.buildActivity(AppHost.activityClass(launch), launch).setup().get();
		// Nothing has started 1.9 s after setup; 0.2 s more crosses the 2 s mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		Activity main = Robolectric.buildActivity(AppHost.activityClass(next), next).setup().get();
		assertTrue(main instanceof MainEntry);
		// MainEntry's content root holds the engine's view as its first child.
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
	}

	@Test
	public void dismissedOrClickedAdMovesOnAtOnceAndBackIsConsumed() throws Exception {
		for (String answer : new String[] {"onAdDismissed", "onAdClick"}) {
			SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
			// Each answer is called by name on a fresh splash, the way the ad SDK would call it.
			SplashAdListener.class.getMethod(answer).invoke(listenerOf(splash));
			assertEquals(MainEntry.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			assertTrue(splash.isFinishing());
		}
		SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
		// Both the down and the up event are consumed, and the splash keeps running.
		assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.isFinishing());
	}

	@Test
	public void metaDataValueIsTheManifests() {
		// This works because Robolectric creates APP, whose onCreate sets the instance the lookup
		// needs.
		assertEquals("YOUR_XIAOMI_INTERSTITIAL_ID", APP.getMetaDataValue("INTERSTITIALID"));
	}

	/** The splash's own listener, as the ad SDK gets it. */
	private static SplashAdListener listenerOf(SplashAdActivity splash) throws Exception {
		// SplashAdActivity$1 is the first anonymous class in SplashAdActivity; its only
		// constructor takes the enclosing splash as the outer instance.
		Constructor<?> constructor = Class.forName("com.ads.ad.SplashAdActivity$1").getDeclaredConstructors()[0];
		constructor.setAccessible(true);
		return (SplashAdListener) constructor.newInstance(splash);
	}
}
