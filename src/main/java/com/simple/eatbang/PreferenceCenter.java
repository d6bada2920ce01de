/*
 * Stores and reads one "first use" boolean in a private SharedPreferences file, accessed through a
 * lazily created shared instance.
 */
package com.simple.eatbang;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceCenter {
	private static PreferenceCenter instance;
	public static final String IS_FIRST_PREFERENCE = "IS_FIRST_PREFERENCE";
	public static final String IS_FIRST = "IS_FIRST";

	public static PreferenceCenter getInstance() {
		// Created on the first call; later calls return the same object.
		if (instance == null) {
			instance = new PreferenceCenter();
		}
		return instance;
	}

	/** 是否为首次登陆 **/
	public final void saveIsFirstUse(final Context context, final boolean isFirstUse) {
		final SharedPreferences preference = context.getSharedPreferences(IS_FIRST_PREFERENCE,
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(IS_FIRST, isFirstUse);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public final boolean loadIsFirstUse(final Context context) {
		final SharedPreferences preference = context.getSharedPreferences(IS_FIRST_PREFERENCE,
				Context.MODE_PRIVATE);
		// Returns true when nothing has been saved yet, so a fresh install counts as first use.
		return preference.getBoolean(IS_FIRST, true);
	}

}
