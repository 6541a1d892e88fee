// Stand-in for the ad service's interstitial ad: every request answers that there is no ad, so
// show is never reached.
package com.xiaomi.ad.Interstitial;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;

public class InterstitialAd {

	public InterstitialAd(Context context, Activity activity) {
	}

	public void requestAd(String positionId, AdListener listener) {
		AdSdk.noAd("interstitial", positionId, listener);
	}

	public void show() {
	}
}
