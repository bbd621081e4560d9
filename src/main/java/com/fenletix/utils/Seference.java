/*
 * Wraps private SharedPreferences files: string put and get by file and key, plus an account file
 * that holds a name, a password and a token.
 */
package com.fenletix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the SDK.
 */
public class Seference {
    private static final String ACCOUNT_FILE = "account";
    private final Context context;

    public Seference(Context context) {
        // Only the application context is kept, so holding a Seference never keeps an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public void savePreferenceData(String file, String key, String value) {
        // apply writes to disk in the background, but a read that follows in the same process
        // already sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The saved value, or an empty string when there is none.
     */
    public String getPreferenceData(String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Keeps the signed-in account.
     */
    public void saveAccount(String name, String pwd, String token) {
        // All three values go through one editor, so they are applied together.
        SharedPreferences.Editor editor = context.getSharedPreferences(ACCOUNT_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("name", name);
        editor.putString("pwd", pwd);
        editor.putString("token", token);
        editor.apply();
    }
}
