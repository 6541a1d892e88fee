/*
 * Shows a splash ad in a full-screen container, using a placement ID read from metadata, then
 * starts MainEntry and finishes itself. It moves on when the ad is dismissed or clicked, or 2
 * seconds after a load failure. The back key is swallowed, so the user cannot leave the screen
 * during the splash.
 */
package com.ads.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrovo.wob.MainEntry;
import com.xiaomi.ad.SplashAd;
import com.xiaomi.ad.SplashAdListener;

public class SplashAdActivity extends Activity {

	private static final String POSITION_ID = APP.getMetaDataValue("SplashID");
	/**
	 * Activity that gotoNextActivity starts.
	 */
	private static Class clazz = MainEntry.class;
	/**
	 * Bound to the main looper so the delayed runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("tag", POSITION_ID);
		 FrameLayout container = new FrameLayout(this);
	        setContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	        SplashAd splashAd = new SplashAd(this, container, new SplashAdListener() {
	            @Override
	            public void onAdPresent() {
	            	Log.d("tag", "onAdPresent");
	            	mHandler.postDelayed(mRemoveDefaultPicture, 500);
	            }

	            @Override
	            public void onAdFailed(String errorMsg) {
	            	Log.d("tag", "\u5bee\ufffd\u7746onAdFailed"+errorMsg);
	            		// On failure it waits 2000 ms before leaving, rather than switching
	            		// screens at once.
	            		mHandler.postDelayed(new Runnable() {
	                    public void run() {
	                        gotoNextActivity();                  
	                    }
	                }, 2000);
	            }

	            @Override
	            public void onAdDismissed() {
	                gotoNextActivity();
	            }

	            @Override
	            public void onAdClick() {
	            	gotoNextActivity();
	            }
	        });
	        splashAd.requestAd(POSITION_ID);	
	}

	private Runnable mRemoveDefaultPicture = new Runnable() {
		@Override
		public void run() {

		}
	};
	// go to main activity
	private void gotoNextActivity() {

		Intent intent = new Intent(SplashAdActivity.this, clazz);
		intent.setAction("android.intent.action.VIEW");
		Log.d("message", "\u5bee\ufffd\u7746");
		SplashAdActivity.this.startActivity(intent);
		// Finishing takes the splash off the back stack, so pressing back in the next activity
		// does not return here.
		SplashAdActivity.this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Returning true consumes both the down and up back events, so the back key never closes
		// the splash.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return true;
		return super.dispatchKeyEvent(e);
	}
}
