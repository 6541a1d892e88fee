/*
 * Keeps one Activity, stored by initView, and posts all ad work to that Activity's UI thread, so
 * initView must run before any other call except initApp. Each interstitial request builds a new
 * ad and shows it as soon as it loads. A banner is placed in a full-screen overlay pinned to the
 * bottom, and showBanner or hideBanner later only toggles its visibility. An interstitial is
 * triggered on resume when enabled and not just back from an ad, on the back key, and on every
 * fifth counted call.
 */
package com.ads.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.Interstitial.InterstitialAd;
import com.xiaomi.ad.webView.H5BannerAd;

public class ADCode {

	/**
	 * Shared by every method and null until initView runs, so calling anything that touches it
	 * earlier ends in a NullPointerException.
	 */
	private static Activity mContext;
	private static RelativeLayout rootview;
	private static FrameLayout bannerView;
	private static H5BannerAd banner;
	/**
	 * Counts calls to showCountIntersititial, and is reset to 0 after the fifth call and on every
	 * back key.
	 */
	private static int num = 0;

	private static final String APP_ID = "YOUR_XIAOMI_APP_ID";
	/**
	 * Placement IDs are read once, when the class initializes, not on each request.
	 */
	private static String bannerPlacementID = APP.getMetaDataValue("BANNERID");	
	static String interstitialPlacementID = APP.getMetaDataValue("INTERSTITIALID");

	static InterstitialAd interstitial;
	private static boolean showResumeIntersititial = false;
	private static boolean outFromshowResumeIntersititial = false;

	public static void initApp(Context m) {
		AdSdk.initialize(m, APP_ID);
	}
	
	public static void initView(Activity context) {
		mContext = context;
		Log.d("tag", interstitialPlacementID);
	}

	public static void showInterstitial() {
		Log.i("xiaomi", "showInterstitial");
		interstitial = new InterstitialAd(mContext, mContext);
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				interstitial.requestAd(interstitialPlacementID, new AdListener() {

					@Override
					public void onAdLoaded() {
						interstitial.show();
					}

					@Override
					public void onAdFailed(String errorMsg) {
						Log.i("xiaomi", errorMsg);
					}
				});
			}
		});

	}
	
	public static void createBannerBlockView(View view) {
		createBanner(view);
    }
	
	public static void createBannerBlockView() {
		// Goes through the int overload, which looks the id up with findViewById, so the banner
		// overlays the Activity's content root.
		createBanner(android.R.id.content);
	}

	/** Puts bannerView at the bottom of the given view, a ViewGroup, and requests a banner into it. */
	public static void createBanner(final View view) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				rootview = new RelativeLayout(mContext);
				bannerView = new FrameLayout(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// The target view is cast to ViewGroup before the overlay is added, so passing a
				// plain View fails with ClassCastException.
				rootview.addView(bannerView, params);
				((ViewGroup) view).addView(rootview, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				banner = new H5BannerAd(mContext, bannerView);
				banner.requestAd(bannerPlacementID);
			}
		});
	}

	public static void createBanner(int id) {
		createBanner(mContext.findViewById(id));
	}

	public static void showBanner() {
		setBannerVisibility(View.VISIBLE);
	}

	public static void hideBanner() {
		setBannerVisibility(View.GONE);
	}

	private static void setBannerVisibility(final int visibility) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// bannerView is set inside createBanner's posted runnable; because both runnables
				// queue on the same UI thread, calling createBanner before showBanner or
				// hideBanner keeps them in the right order.
				bannerView.setVisibility(visibility);
			}
		});
	}

	public static void showResumeIntersititial() {
		showResumeIntersititial = true;
	}

	public static void setOutFromAD() {
		outFromshowResumeIntersititial = true;
	}
	
	public static void onResume() {
		MobclickAgent.onResume(mContext);
		// Example: after showResumeIntersititial() and setOutFromAD(), the next onResume skips the
		// ad and clears the flag, and the resume after that shows one.
		if(showResumeIntersititial && !outFromshowResumeIntersititial) {
			showInterstitial();
		}
		
		// Cleared on every resume, so setOutFromAD suppresses exactly one resume.
		outFromshowResumeIntersititial = false;
	}

	public static void onPause() {
		MobclickAgent.onPause(mContext);
	}
	
	public static void onKeyDown(KeyEvent e) {
		if(e.getKeyCode() != KeyEvent.KEYCODE_BACK)
				return;
		showInterstitial();
		// Resetting the counter makes the back-key ad restart the five-call count.
		num = 0;
	}
	
	public static void showCountIntersititial() {
		num++;
		// Calls 1 to 4 only increment; call 5 shows an ad and resets to 0, so an ad appears on
		// every fifth call.
		if(num == 5) {
			showInterstitial();
			
			num = 0;
		}
	}
}
