/*
 * A full-screen activity that creates the engine's view and gives it focus. It forwards pause,
 * resume, destroy and key-down to the engine, and tells ADCode of each of these except destroy.
 */
package com.valrovo.wob;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ads.ad.ADCode;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the engine's view as the whole screen and hands the lifecycle and the keys to the engine
 * and to ADCode.
 */
public class UnityPlayerActivity extends Activity {

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Focus lets the engine's view receive the key events forwarded below.
		mUnityPlayer.requestFocus();
		ADCode.initView(this);
	}

	@Override
	protected void onDestroy() {
		// quit runs before super.onDestroy, while the activity is still alive.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		ADCode.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		ADCode.onResume();
	}

	/** The engine takes every key, back too, so back does not leave the game by itself. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ADCode sees the event first and its answer is not used, so the engine's return value
		// alone decides whether the key is consumed.
		ADCode.onKeyDown(event);
		return mUnityPlayer.onKeyDown(keyCode, event);
	}
}
