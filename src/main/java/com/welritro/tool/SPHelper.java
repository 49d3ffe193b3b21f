/*
 * Wraps the app's default SharedPreferences: each make call builds a new wrapper, and setIntData
 * writes one int with apply, which updates memory at once and disk later.
 */
package com.welritro.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 状态存储，保存在应用默认的 SharedPreferences 中
 */
public class SPHelper {
	private SharedPreferences sp;

	private SPHelper(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SPHelper make(Context context) {
		return new SPHelper(context);
	}

	public void setIntData(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}
}
