package com.ztgame.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valrovo.wob.MainEntry;
import com.zeus.animal.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The test plays the voice server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LiveVoiceTest {

	private MainEntry main;
	private DatagramSocket server;
	private DatagramPacket last;

	@Before
	public void start() throws IOException {
		AppHost.device();
		main = (MainEntry) AppHost.start().get();
		server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		main.InitUDPAudio();
		main.SetUDPIP("127.0.0.1:" + server.getLocalPort() + "|42");
	}

	@After
	public void stop() {
		// Stopping the microphone ends the capture thread, so it does not keep sending into the
		// next test.
		main.StopMicRecoder();
		server.close();
	}

	@Test
	public void controlMessagesReachTheServerAsLaidOut() throws IOException {
		// "7|2|0" sends type 1, the player ID, then 7 and 2 as ints. A trailing 0 is left out,
		// while "7|2|99" adds 99 as a long.
		main.RegisterMic("7|2|0");
		assertArrayEquals(message(1, 42L, 7, 2), receive(2000));
		main.RegisterMic("7|2|99");
		assertArrayEquals(message(1, 42L, 7, 2, 99L), receive(2000));
		// Shield and back-shield each send both IDs as longs.
		main.ShieldSpeakMic("42|43");
		assertArrayEquals(message(3, 42L, 43L), receive(2000));
		main.BackShieldSpeakMic("42|43");
		assertArrayEquals(message(4, 42L, 43L), receive(2000));
		// DegisterMic sends type 2, the player ID and the int 7.
		main.DegisterMic("7");
		assertArrayEquals(message(2, 42L, 7), receive(2000));
	}

	@Test
	public void voiceIsSentOnlyWhileRegisteredAndSpeakingOrLive() throws IOException {
		// Voice needs registration; the registration datagram is read here and dropped.
		main.RegisterMic("7|2|0");
		receive(2000);
		main.NoticeStopSpeak();
		main.StopLive();
		// Capture runs but sends nothing while the player is neither speaking nor live.
		main.StartMicRecoder();
		assertNoVoice();
		main.NoticeStartSpeak();
		byte[] frame = receive(2000);
		// Only the 9-byte header is compared, type 5 and player ID 42; the PCM after it is
		// whatever the microphone returned.
		assertArrayEquals(message(5, 42L), Arrays.copyOf(frame, 9));
		main.NoticeStopSpeak();
		assertNoVoice();
		main.StartLive();
		// Live mode on its own allows sending again.
		assertEquals(5, receive(2000)[0]);
		main.DegisterMic("7");
		// Deregistering stops voice even while live.
		assertNoVoice();
	}

	@Test
	public void voiceFromTheServerIsPlayed() throws IOException, InterruptedException {
		List<byte[]> played = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
		main.RegisterMic("7|2|0");
		receive(2000);
		// 13 bytes: a 9-byte header for player 43, then 4 bytes of PCM.
		byte[] frame = ByteBuffer.allocate(13).put(message(5, 43L)).put(new byte[] {1, 2, 3, 4}).array();
		// The reply goes to the address of the app's last datagram, which is the socket the listen
		// thread reads.
		server.send(new DatagramPacket(frame, frame.length, last.getSocketAddress()));
		for (int i = 0; i < 20 && played.isEmpty(); i++) {
			Thread.sleep(100);
		}
		// The track receives only the bytes after the header.
		assertArrayEquals(new byte[] {1, 2, 3, 4}, played.get(0));
	}

	/** A message as MainEntry lays it out: a type byte, then little-endian longs and ints. */
	private static byte[] message(int type, Object... fields) {
		ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN).put((byte) type);
		for (Object field : fields) {
			if (field instanceof Long) {
				buffer.putLong((Long) field);
			} else {
				buffer.putInt((Integer) field);
			}
		}
		// Trimmed to what was written: a type byte plus two longs gives 1 + 8 + 8 = 17 bytes.
		return Arrays.copyOf(buffer.array(), buffer.position());
	}

	private byte[] receive(int timeout) throws IOException {
		server.setSoTimeout(timeout);
		// Each read gets a fresh 2048-byte buffer, and last keeps the sender's address for
		// replies.
		last = new DatagramPacket(new byte[2048], 2048);
		server.receive(last);
		return Arrays.copyOf(last.getData(), last.getLength());
	}

	/** Lets frames already on their way arrive, then expects none for 300 ms. */
	private void assertNoVoice() throws IOException {
		// At most five frames are drained, each within 150 ms, and the first timeout ends the
		// draining. If frames are still arriving after five, the 300 ms wait below receives one
		// and fails.
		for (int i = 0; i < 5; i++) {
			try {
				receive(150);
			} catch (SocketTimeoutException drained) {
				break;
			}
		}
		try {
			receive(300);
			fail("voice sent");
		} catch (SocketTimeoutException expected) {
		}
	}
}
