// Stand-in for Bytedance's AppLog GameReportHelper (game events of the Rangers analytics SDK,
// served by no Maven registry): it keeps each event as one line a test can read and logs it under
// the tag "AppLog".
package com.bytedance.applog.game;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GameReportHelper {
    public static final List<String> events = new ArrayList<>();

    public static void onEventRegister(String registerType, boolean success) {
        events.add("register " + registerType + "," + success);
        Log.i("AppLog", "GameReportHelper " + events.get(events.size() - 1));
    }

    public static void onEventPurchase(String type, String name, String id, int count, String channel,
                                       String currency, boolean success, int money) {
        events.add("purchase " + type + "," + name + "," + id + "," + count + "," + channel + "," + currency
                + "," + success + "," + money);
        Log.i("AppLog", "GameReportHelper " + events.get(events.size() - 1));
    }
}
