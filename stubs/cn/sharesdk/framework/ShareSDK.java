// Small working replacement for the share SDK: sharing goes through Android's own share sheet,
// which needs no set-up, and no social platform's SDK is rebuilt.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
