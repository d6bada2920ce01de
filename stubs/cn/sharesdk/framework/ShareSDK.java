/* Stand-in for ShareSDK: the share and sign-in services can't be had here, so there is nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(final Context context) {
	}
}
