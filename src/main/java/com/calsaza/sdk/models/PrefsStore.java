/*
 * Static accessors for session values kept in the app's default SharedPreferences: access token,
 * guest flag, device id, user name and an installed flag. Each call fetches the preferences
 * through the given context; getters return an empty string or false when the key was never
 * written.
 */
package com.calsaza.sdk.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {
    public static String getAccessToken(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("AccessToken", "");
    }

    public static void setAccessToken(Context context, String accessToken) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value, but a crash before the write can lose it.
        preferences.edit().putString("AccessToken", accessToken).apply();
    }

    public static void setGuest(Context context, boolean isGuest) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("Flag_Guest", isGuest).apply();
    }

    public static String getUdid(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("UDID", "");
    }

    public static void setUdid(Context context, String udid) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("UDID", udid).apply();
    }

    public static void setUserName(Context context, String username) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("UserName", username).apply();
    }

    public static boolean isGuest(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so a user with no stored flag counts as not a guest.
        return preferences.getBoolean("Flag_Guest", false);
    }

    public static boolean isInstalled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("Flag_Installed", false);
    }

    public static String getUserName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("UserName", "");
    }
}
