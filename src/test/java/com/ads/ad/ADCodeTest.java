/*
 * Robolectric tests that run the app to its main activity and count ADCode's ad requests through
 * the "AdSdk" log lines. The ad SDK logs each request it cannot fill as a message starting with
 * "no". The first test walks the back key, the counted trigger and the resume trigger. The second
 * test toggles the banner's visibility.
 */
package com.ads.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zeus.animal.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ADCodeTest {

	@Test
	public void interstitialShowsOnBackEveryFifthCountAndOnResumeNotAfterAd() {
		ActivityController<? extends Activity> controller = AppHost.start();
		Activity main = controller.get();
		// A back press requests an interstitial at once.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		int requests = interstitialRequests();
		assertTrue(requests > 0);
		// Four counted calls after the back press request nothing.
		for (int i = 0; i < 4; i++) {
			ADCode.showCountIntersititial();
		}
		assertEquals(requests, interstitialRequests());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(++requests, interstitialRequests());
		// After the second back press, four counted calls request nothing and the fifth requests
		// one.
		for (int i = 0; i < 4; i++) {
			ADCode.showCountIntersititial();
		}
		assertEquals(requests, interstitialRequests());
		ADCode.showCountIntersititial();
		assertEquals(++requests, interstitialRequests());

		// Once setOutFromAD is called, the next resume counts as a return from an ad and requests
		// nothing; the resume after that requests one.
		ADCode.showResumeIntersititial();
		ADCode.setOutFromAD();
		controller.pause().resume();
		assertEquals(requests, interstitialRequests());
		controller.pause().resume();
		assertEquals(++requests, interstitialRequests());
	}

	@Test
	public void bannerIsCreatedAtTheBottomShownAndHidden() {
		Activity main = AppHost.start().get();
		ADCode.createBannerBlockView();
		ViewGroup content = main.findViewById(android.R.id.content);
		// ADCode appends a container as the content view's last child, and the banner is that
		// container's first child.
		View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		ADCode.hideBanner();
		assertEquals(View.GONE, banner.getVisibility());
		ADCode.showBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs, exactly one unfilled banner request for the manifest's banner ID
		// has been logged.
		assertEquals(1, ShadowLog.getLogsForTag("AdSdk").stream()
				.filter(log -> log.msg.startsWith("no banner ad for YOUR_XIAOMI_BANNER_ID")).count());
	}

	/** Interstitial requests so far, seen through the ad stand-in's answers. */
	private static int interstitialRequests() {
		// Idling first lets posted ad callbacks run, so their log lines exist before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		return (int) ShadowLog.getLogsForTag("AdSdk").stream().filter(log -> log.msg.startsWith("no interstitial")).count();
	}
}
