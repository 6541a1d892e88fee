/*
 * Tests MainEntry's location features through its AmapLocation field. The tests feed location and
 * place-search results straight into its callbacks and read what reaches the engine through
 * AppHost.engine. A result with error code 0 is sent as one "|"-separated SetGPS message. A
 * nonzero code leads to GetGPSError, and, depending on the first argument to GetGPS or on the call
 * being GetPoiSearch, to a dialog. One test lets the real SDK run and waits for its own error, so
 * @After destroys MainEntry to stop that client before the next test.
 */
package com.valrovo.wob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zeus.animal.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AmapLocationTest {

	private ActivityController<? extends android.app.Activity> controller;
	private MainEntry main;
	private AmapLocation location;

	@Before
	public void start() throws Exception {
		controller = AppHost.start();
		main = (MainEntry) controller.get();
		// The field holds the listener object the tests call directly, and the client it owns.
		location = (AmapLocation) AppHost.field(main, "mLocationClient");
	}

	/** Releases the real SDK's client, so that its answers do not reach the next test. */
	@After
	public void release() {
		// Tests that already destroyed MainEntry are skipped here, so it is never destroyed twice.
		if (!main.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void sdkErrorReachesTheEngineWithTheDialogWhenTipsAreOn() throws InterruptedException {
		// With argument 1, a failure also opens a dialog.
		main.GetGPS(1);
		// Polls up to 50 times, each round advancing the looper 1 s and letting the SDK's threads
		// run for 100 ms, until the error message appears.
		for (int i = 0; i < 50 && sent("sdkObj.CallBack(GetGPSError|") == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		assertNotNull(sent("sdkObj.CallBack(GetGPSError|"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void failedFixForPlacesWithTipsOffOffersRetry() {
		main.GetGPS(0);
		// GetGPS(0) followed by an error opens no dialog.
		location.onLocationChanged(error());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.GetPoiSearch(1, 10, "餐饮");
		location.onLocationChanged(error());
		// Clicking the dialog's positive button sends RefreshGPS|false once the looper runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppHost.engine().contains("sdkObj.CallBack(RefreshGPS|false)"));
	}

	@Test
	public void fixReachesTheEngine() {
		main.GetGPS(0);
		location.onLocationChanged(fix());
		// SetGPS carries location type, latitude, longitude, country, province, city and city
		// code, in that order.
		assertTrue(AppHost.engine().contains("sdkObj.CallBack(SetGPS|1|31.2|121.5|中国|上海市|上海市|021)"));
	}

	@Test
	public void placesAreSearchedAroundTheFixAndSentWithTheProvinceOnPageOne() {
		main.GetPoiSearch(1, 10, "餐饮");
		location.onLocationChanged(fix());
		// The engine's page 1 becomes search page 0, and the search covers 2000 m around the
		// reported position. The logged failure is what leads to the toast checked next.
		assertEquals("'餐饮' page 0 size 10 within 2000 m of 31.2,121.5: no map server here",
				ShadowLog.getLogsForTag("PoiSearch").get(0).msg);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络状况不好", ShadowToast.getTextOfLatestToast());
		location.onPoiSearched(new PoiResult(new PoiSearch.Query("", "餐饮", ""),
				Arrays.asList(new PoiItem("A", "a"), new PoiItem("B", "b")), null), 0);
		// On page one the province comes first, followed by '*'; each item's two strings are
		// joined by '*', and items are separated by '|'.
		assertTrue(AppHost.engine().contains("sdkObj.CallBack(SetPoiSearch|上海市*|A*a|B*b)"));
	}

	@Test
	public void searchFailuresToast() {
		// An empty result with code 0 gets the no-result toast, code 32 has its own text, and any
		// other code is shown by number (1802 here).
		location.onPoiSearched(new PoiResult(new PoiSearch.Query("", "餐饮", ""), Collections.emptyList(),
				Collections.emptyList()), 0);
		assertEquals("没有结果", ShadowToast.getTextOfLatestToast());
		location.onPoiSearched(null, 32);
		assertEquals("错误的授权", ShadowToast.getTextOfLatestToast());
		location.onPoiSearched(null, 1802);
		assertEquals("错误码: 1802", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clientIsMadeOnCreateAndDestroyedWithMainEntry() {
		assertNotNull(location.mLocationClient);
		controller.pause().stop().destroy();
		assertNull(location.mLocationClient);
		// Destroying MainEntry clears the client before the SDK can report error 12 to the engine.
		assertFalse(AppHost.engine().contains("sdkObj.CallBack(GetGPSError|12)"));
	}

	private static String sent(String prefix) {
		return AppHost.engine().stream().filter(message -> message.startsWith(prefix)).findFirst().orElse(null);
	}

	private static AMapLocation error() {
		AMapLocation error = new AMapLocation("lbs");
		error.setErrorCode(12);
		return error;
	}

	private static AMapLocation fix() {
		AMapLocation fix = new AMapLocation("lbs");
		fix.setErrorCode(0);
		fix.setLocationType(1);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		fix.setCountry("中国");
		fix.setProvince("上海市");
		fix.setCity("上海市");
		fix.setCityCode("021");
		return fix;
	}
}
