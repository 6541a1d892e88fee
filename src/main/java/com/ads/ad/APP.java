/*
 * Keeps the running Application in a static field and then hands it to ADCode; every static
 * meta-data lookup depends on onCreate having run first.
 */
package com.ads.ad;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * The Application the manifest names. It keeps itself in a static field before anything else
 * runs, so ADCode's and SplashAdActivity's static fields can read the manifest's meta-data when
 * their classes load.
 */
public class APP extends Application {

	private static APP instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before ADCode.initApp runs, so getMetaDataValue already works during that call.
		instance = this;
		ADCode.initApp(this);
	}

	/** The application's {@code <meta-data>} string of that name, or null when it has none. */
	public static String getMetaDataValue(String name) {
		try {
			// Must not be called before onCreate, since instance is null until then.
			return instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
