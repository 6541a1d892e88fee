// Stand-in for the ad service's SDK: what a splash ad request answers.
package com.xiaomi.ad;

public interface SplashAdListener {

	void onAdPresent();

	void onAdFailed(String errorMsg);

	void onAdDismissed();

	void onAdClick();
}
