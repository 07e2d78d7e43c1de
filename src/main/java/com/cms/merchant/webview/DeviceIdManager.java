package com.cms.merchant.webview;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One stable id per install: a random UUID made on first use and kept in the app's private
 * preferences, so it lasts until the app's data is cleared or the app is reinstalled.
 */
public final class DeviceIdManager {
    public static final String PREFS_NAME = "cms_device";
    public static final String KEY_DEVICE_ID = "device_id";

    private DeviceIdManager() {
    }

    /** Synchronized so that two first calls on different threads cannot store two ids. */
    public static synchronized String get(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null || id.trim().isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
