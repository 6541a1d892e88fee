// Stand-in for the Unity engine, which is not rebuilt here: a plain view in place of the game's
// screen, and UnitySendMessage logs each message that reaches the engine.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}

	/**
	 * Does nothing here; Unity's player pauses the engine.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
	}
}
