// Stand-in for ByteDance AppLog (com.bytedance.applog.AppLog), which no registry serves. Nothing is sent;
// it keeps what it is given, and getOpenUdid is an id created once and kept in the app's preferences
// (null before init). Java, as the Kotlin caller passes getOpenUdid's value on as a platform type.
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AppLog {
    private static Context context;
    private static InitConfig config;
    private static boolean encryptAndCompress;
    private static boolean started;

    private AppLog() {
    }

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig config) {
        AppLog.context = context.getApplicationContext();
        AppLog.config = config;
    }

    public static void start() {
        started = true;
    }

    public static String getOpenUdid() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("openudid", id).apply();
        }
        return id;
    }
}
