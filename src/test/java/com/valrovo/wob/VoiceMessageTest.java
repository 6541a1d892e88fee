package com.valrovo.wob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zeus.animal.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

	private MainEntry main;

	@Before
	public void start() {
		AppHost.device();
		main = (MainEntry) AppHost.start().get();
	}

	@Test
	public void recordingStopsByHandOrAtMaxTimeAndReachesTheEngine() {
		String path = main.getFilesDir() + "/voice.amr";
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
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		main.PlayVoice(main.getFilesDir() + "/voice.amr");
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		main.StopVoice();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
