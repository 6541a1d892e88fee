// Stand-in for the ad service's banner: every request answers that there is no ad, so the
// container stays empty.
package com.xiaomi.ad.webView;

import android.app.Activity;
import android.view.ViewGroup;

import com.xiaomi.ad.AdSdk;

public class H5BannerAd {

	public H5BannerAd(Activity activity, ViewGroup container) {
	}

	public void requestAd(String positionId) {
		AdSdk.noAd("banner", positionId, null);
	}
}
