/*
 * Stores string entries by key in a private SharedPreferences file named by the caller, so they
 * outlast the process and are shared by every manager opened with the same name.
 */
package com.soldanix.library.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据缓存管理类，数据存于SharedPreferences。
 */
public class DataCacheBySharedPreferenceManager {
	private SharedPreferences mPreferences;

	public DataCacheBySharedPreferenceManager(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean isCacheExsit(String key) {
		return mPreferences.contains(key);
	}

	public void saveCache(String key, String content) {
		// commit() writes synchronously before returning, so a read right after this call sees the
		// new value.
		mPreferences.edit().putString(key, content).commit();
	}

	public String getCacheContent(String key) {
		// A missing key reads as an empty string, so use isCacheExsit to tell a missing entry from
		// a stored empty one.
		return mPreferences.getString(key, "");
	}
}
