// Stand-in for the ad service's splash ad: every request fails, as there is no ad here.
package com.xiaomi.ad;

import android.app.Activity;
import android.view.ViewGroup;

public class SplashAd {

	private final SplashAdListener listener;

	/**
	 * The activity and container go unused, so nothing is ever shown in them.
	 */
	public SplashAd(Activity activity, ViewGroup container, SplashAdListener listener) {
		this.listener = listener;
	}

	public void requestAd(String positionId) {
		AdSdk.noAd("splash", positionId, new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailed(String errorMsg) {
				listener.onAdFailed(errorMsg);
			}
		});
	}
}
