// Small working replacement for the voice-message plugin: records the microphone with
// MediaRecorder and plays a recording with MediaPlayer.
package com.audio.Record;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public class GameVoiceManager {

	private static GameVoiceManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable stopAtMaxTime = this::stopRecording;
	private GameVoiceListener listener;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private String recordPath;
	private long recordStart;

	public static synchronized GameVoiceManager getIntance() {
		if (instance == null) {
			instance = new GameVoiceManager();
		}
		return instance;
	}

	public void setGameVoiceListener(GameVoiceListener listener) {
		this.listener = listener;
	}

	/** Records the microphone into path until stopRecording, or for maxTime seconds at most. */
	public void startRecording(int maxTime, String path) {
		stopRecording();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			listener.onRecordError(String.valueOf(e.getMessage()), 0);
			return;
		}
		recordPath = path;
		recordStart = SystemClock.elapsedRealtime();
		handler.postDelayed(stopAtMaxTime, maxTime * 1000L);
	}

	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		handler.removeCallbacks(stopAtMaxTime);
		int seconds = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
		try {
			recorder.stop();
			listener.onRecordCompletion(recordPath, seconds);
		} catch (RuntimeException e) {
			listener.onRecordError(String.valueOf(e.getMessage()), seconds);
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	public void startPlayVoice(String path) {
		stopPlayVoice();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.e("GameVoiceManager", "cannot play " + path, e);
			player.release();
			player = null;
		}
	}

	public void stopPlayVoice() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
