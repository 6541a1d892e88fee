// Stand-in for the ad service's SDK, which is not rebuilt here: it has no ad to give.
package com.xiaomi.ad;

import android.content.Context;
import android.util.Log;

public class AdSdk {

	/**
	 * Only logs here; the ad SDK itself starts up with this app id.
	 */
	public static void initialize(Context context, String appId) {
		Log.i("AdSdk", "initialize " + appId);
	}

	/** Answers a request later, on the main looper, that there is no ad. */
	public static void noAd(final String kind, final String positionId, final AdListener listener) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String message = "no " + kind + " ad for " + positionId + ": no ad service here";
				Log.i("AdSdk", message);
				if (listener != null) {
					listener.onAdFailed(message);
				}
			}
		});
	}
}
