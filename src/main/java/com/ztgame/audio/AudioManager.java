/*
 * A capture thread reads blocks of 8 kHz mono 16-bit PCM into a buffer with header room in front,
 * and a separate listen thread writes the PCM of incoming datagrams to an AudioTrack. Both threads
 * use P2PManager's one socket. The public volatile flags are set from other threads and read by
 * the capture loop on every block, so registering, speaking and live mode take effect within one
 * frame. stopRecord only clears record; the loop notices at its next read and releases the
 * microphone itself.
 */
package com.ztgame.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.ztgame.audio.net.P2PManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Live voice: captures the microphone and sends it to the voice server as voice frames, and plays
 * the voice frames the server sends.
 */
public class AudioManager {
	private static final int SAMPLE_RATE = 8000;
	/** Type byte and player ID before the PCM of a voice frame. */
	private static final int HEADER_SIZE = 9;
	/**
	 * Bytes of PCM per frame: 320 samples of 2 bytes, which is 40 ms at 8000 samples per second.
	 */
	private static final int FRAME_SIZE = 640;

	private static AudioManager instance;
	public volatile long playerID;
	public volatile boolean isCheckMicOpen;
	public volatile boolean isRecordSpeak;
	public volatile boolean isRegisterMic;
	public volatile boolean isLiving;
	/** The capture under way; a capture thread runs while its AudioRecord is this one. */
	private volatile AudioRecord record;

	public static synchronized AudioManager getInstance() {
		if (instance == null) {
			instance = new AudioManager();
		}
		return instance;
	}

	/**
	 * Starts the capture thread. A frame is sent only while the mic is registered and the player
	 * speaks or is live.
	 */
	public void startRecord() {
		// The buffer is never smaller than one frame, even when the device's minimum is smaller.
		final AudioRecord capture = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(FRAME_SIZE,
				AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		if (capture.getState() == AudioRecord.STATE_INITIALIZED) {
			capture.startRecording();
		}
		// With isCheckMicOpen off, a capture that did not start is kept anyway; its first read
		// returns a negative error code and the thread releases it.
		if (isCheckMicOpen && capture.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			Log.e("micPhone", "mic not open");
			capture.release();
			return;
		}
		// Publishing the new capture makes any earlier capture thread see that record is no longer
		// its own and exit, so only one thread sends at a time.
		record = capture;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + FRAME_SIZE).order(ByteOrder.LITTLE_ENDIAN);
				// Runs until stopRecord clears record or a later startRecord replaces it.
				while (record == capture) {
					// The PCM lands after the header, so the header can be written in place
					// without moving the samples.
					int read = capture.read(frame.array(), HEADER_SIZE, FRAME_SIZE);
					if (read < 0) {
						break;
					}
					if (isRegisterMic && (isRecordSpeak || isLiving)) {
						// Absolute puts: the type goes at index 0 and the little-endian player ID
						// at indexes 1 to 8, and the buffer's position never moves.
						frame.put(0, P2PManager.MESSAGE_VOICE).putLong(1, playerID);
						// Only the header plus the bytes actually read are sent; a full read sends
						// 9 + 640 = 649 bytes.
						P2PManager.getInstance().SendMsg(frame.array(), HEADER_SIZE + read);
					}
				}
				capture.release();
			}
		}).start();
	}

	/** Ends the capture; the capture thread releases the microphone. */
	public void stopRecord() {
		record = null;
	}

	/** Starts the thread that plays each voice frame that arrives on the socket. */
	public void startListen() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AudioTrack track = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, SAMPLE_RATE,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, FRAME_SIZE * 4, AudioTrack.MODE_STREAM);
				track.play();
				// Room for four frames after the header, so datagrams larger than one capture
				// frame still fit.
				byte[] data = new byte[HEADER_SIZE + FRAME_SIZE * 4];
				DatagramPacket packet = new DatagramPacket(data, data.length);
				while (true) {
					try {
						// Blocks until a datagram arrives; a socket error releases the track and
						// ends the thread.
						P2PManager.getInstance().Receive(packet);
					} catch (IOException e) {
						Log.e("micPhone", "listen", e);
						track.release();
						return;
					}
					// Datagrams that hold only a header, or that carry another type byte, are
					// dropped.
					if (packet.getLength() > HEADER_SIZE && data[0] == P2PManager.MESSAGE_VOICE) {
						track.write(data, HEADER_SIZE, packet.getLength() - HEADER_SIZE);
					}
				}
			}
		}).start();
	}
}
