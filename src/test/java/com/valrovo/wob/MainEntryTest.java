/*
 * Tests MainEntry's engine-facing methods on the device that AppHost.device sets up. They cover
 * share intents wrapped in a chooser, the version message, gallery scanning, the clipboard and the
 * group-join link. They also cover timed voice recording and playback. Results are read from
 * started intents, Robolectric's shadows and the engine messages from AppHost.engine.
 */
package com.valrovo.wob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.zeus.animal.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainEntryTest {

	private MainEntry main;

	@Before
	public void start() {
		// Device setup comes first, so the chooser, permissions, microphone and media durations
		// are in place from MainEntry's creation on.
		AppHost.device();
		main = (MainEntry) AppHost.start().get();
	}

	@Test
	public void shareOpensTheShareSheetWithTheLinkOrTheImage() throws Exception {
		// showShare is reached by reflection, and its argument splits at '|' into the id and
		// Account query values.
		AppHost.call(MainEntry.class, main, "showShare", "12|alice");
		// The started intent is the chooser; the actual send request is its EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("cl/index_ms_az.html?id=12&Account=alice"));
		assertEquals("丛林大作战，体验动物进化之路！", send.getStringExtra(Intent.EXTRA_SUBJECT));

		AppHost.call(MainEntry.class, main, "showImageShare", "/sdcard/shot.png");
		send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The image is shared as a URI whose path is the given file path.
		assertEquals("/sdcard/shot.png", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void versionReachesTheEngine() {
		main.GetVersion();
		assertTrue(AppHost.engine().contains("javaObject.SetVersion(1.0)"));
	}

	@Test
	public void galleryScanClipboardAndQQGroup() {
		// The name is resolved under the public DCIM directory, then both scanned and announced
		// with a scan broadcast.
		main.UpdataPic("a.png");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/a.png"));
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(main.getApplication()).getBroadcastIntents().get(0).getAction());

		main.PasteBoard("hello");
		assertEquals("hello", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// JoinQQGroup returns false until an activity handles the view intent with the link's
		// scheme; once one is registered it returns true.
		assertFalse(main.JoinQQGroup());
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "JumpActivity");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(qq);
		IntentFilter group = new IntentFilter(Intent.ACTION_VIEW);
		group.addCategory(Intent.CATEGORY_DEFAULT);
		group.addDataScheme("mqqopensdkapi");
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(qq, group);
		assertTrue(main.JoinQQGroup());
	}

	@Test
	public void recordingStopsByHandOrAtMaxTimeAndReachesTheEngine() {
		String path = main.getFilesDir() + "/voice.amr";
		// StartRecording takes the maximum seconds and the path. Stopped by hand after 2 s, the
		// reported length is 2; left alone, recording stops itself at 3 s and reports 3.
		main.StartRecording(3, path);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main.StopRecording();
		assertTrue(AppHost.engine().contains("Main Camera.RecordOver(" + path + "|2)"));

		main.StartRecording(3, path + "2");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(AppHost.engine().contains("Main Camera.RecordOver(" + path + "2|3)"));
	}

	@Test
	public void voicePlaysAndStops() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects each MediaPlayer the code creates, so the test can watch the one PlayVoice
		// made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		main.PlayVoice(main.getFilesDir() + "/voice.amr");
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		main.StopVoice();
		// StopVoice leaves the player released, in state END.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
