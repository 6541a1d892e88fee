// Stand-in for the ad service's SDK: what a request for an interstitial answers.
package com.xiaomi.ad;

public interface AdListener {

	void onAdLoaded();

	void onAdFailed(String errorMsg);
}
