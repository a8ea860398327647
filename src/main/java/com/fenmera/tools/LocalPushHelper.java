/*
 * The saved ids live as one string set under a fixed key. PushMessage reads the set, adds the id,
 * writes it back and only then arms the alarm, while RemoveSavedId takes an id out. Each
 * read-modify-write starts from a fresh copy, so changes reach storage only through SaveIds.
 */
package com.fenmera.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the app's pending local notifications (SharedPreferences) and arms their
 * alarms through NotificationReceiver. The Intent must target NotificationReceiver.
 */
public class LocalPushHelper {

    private static final String PREFS_NAME = "LocalPush";
    private static final String KEY_IDS = "savedIds";

    /*
     * 功      能：保存id并设置定时通知
     * 参      数：Context context   上下文
     *          int id            通知id
     *          Intent intent     指向NotificationReceiver的通知内容
     */
    public static void PushMessage(Context context, int id, Intent intent) {
        Set<String> ids = GetSavedIds(context);
        // A repeated id is stored once, yet its alarm is armed again on every call.
        ids.add(String.valueOf(id));
        SaveIds(context, ids);
        new NotificationReceiver().PushMessage(context, id, intent);
    }

    /*
     * 功      能：删除保存的id
     */
    public static void RemoveSavedId(Context context, int id) {
        Set<String> ids = GetSavedIds(context);
        // Writes only when the id was present, so removing an unknown id leaves storage untouched.
        if (ids.remove(String.valueOf(id))) {
            SaveIds(context, ids);
        }
    }

    // The set from getStringSet must not be changed in place, so a copy is returned.
    private static Set<String> GetSavedIds(Context context) {
        return new HashSet<>(Prefs(context).getStringSet(KEY_IDS, new HashSet<String>()));
    }

    private static void SaveIds(Context context, Set<String> ids) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next GetSavedIds already sees the change.
        Prefs(context).edit().putStringSet(KEY_IDS, ids).apply();
    }

    private static SharedPreferences Prefs(Context context) {
        // Every call opens the same private preferences file, so all methods share one set.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
