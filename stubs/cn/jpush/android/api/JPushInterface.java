/*
 * Stand-in for JPush's JPushInterface: the push service can't be had here. The registration id is
 * made once and kept in the app's preferences; onResume and onPause are logged.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static void onResume(final Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(final Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static String getRegistrationID(final Context context) {
		final SharedPreferences preferences = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = preferences.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
