/*
 * Runs a script of plug-in calls inside Robolectric. run grants permissions and builds the player
 * activity, then dispatches each script line by its first word. Lines that match no keyword go to
 * invoke, which searches the named class by reflection for a public method that has the given name
 * and whose parameters convert from the words. Instances for non-static methods are kept in
 * objects, so state persists between lines. After each line except sleep, the main looper is run
 * once and printUnityLines prints the new log lines sent to Unity; it tracks how far it has read
 * with printedLogs.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Plays Unity's part: boots the app with the player activity, then runs the calls given in the
 * system property "calls" (or in the file named by "calls=@file"), the way Unity's
 * AndroidJavaClass.CallStatic and AndroidJavaObject.Call reach the plug-in. One call a line or
 * between ';': "class method arg...". Activity and Context parameters get the current activity
 * (a "<activity>" argument may stand in their place); "wait MS" runs the main looper that long,
 * "sleep MS" waits without running it; "start SERVICE" starts a service; "cat GLOB" prints the
 * files under the app's external files folder that match. Prints each result and every line sent
 * to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * One instance per class, created on its first non-static call and reused by every later line.
     */
    private final Map<Class<?>, Object> objects = new HashMap<>();
    /**
     * Index of the first ShadowLog entry not yet scanned. It only grows, so each line is printed
     * once.
     */
    private int printedLogs;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so plug-in code that checks these permissions takes its granted path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT);
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // bindService creates and connects the manifest's services, as Android would.
        System.setProperty("robolectric.bindRealServices", "true");
        String calls = System.getProperty("calls", "");
        // "@path" reads the script from a UTF-8 file.
        if (calls.startsWith("@")) calls = new String(Files.readAllBytes(Paths.get(calls.substring(1))), "UTF-8");
        // A call cannot contain ';' or a line break, since both end it.
        for (String call : calls.split("[;\n]")) {
            List<String> words = split(call.trim());
            // Blank lines and lines starting with '#' are skipped.
            if (words.isEmpty() || words.get(0).startsWith("#")) continue;
            if (words.get(0).equals("wait")) {
                runLooper(Long.parseLong(words.get(1)));
            } else if (words.get(0).equals("sleep")) {
                Thread.sleep(Long.parseLong(words.get(1)));
                // Skips the runLooper(0) at the end, so tasks posted to the main thread stay unrun
                // while real time passes.
                continue;
            } else if (words.get(0).equals("cat")) {
                cat(activity.getExternalFilesDir(null).toPath(), words.get(1));
            } else if (words.get(0).equals("start")) {
                // Starts the service with flags 0 and start id 1.
                Robolectric.buildService(Class.forName(words.get(1)).asSubclass(Service.class)).create().startCommand(0, 1);
                System.out.println("> start " + words.get(1));
            } else {
                // Context parameters are filled from UnityPlayer.currentActivity, not from the
                // local activity.
                Object result = invoke(UnityPlayer.currentActivity, words);
                System.out.println("> " + call.trim() + "\n= " + result);
            }
            // With 0, the loop makes one pass that runs tasks already due and prints any new Unity
            // lines.
            runLooper(0);
        }
    }

    private static void cat(Path dir, String glob) throws Exception {
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
        try (Stream<Path> files = Files.walk(dir)) {
            // Globs match paths relative to dir, so "*.txt" matches only top-level files.
            // Files.walk also yields dir itself, which relativizes to the empty path.
            for (Path file : (Iterable<Path>) files.filter(f -> matcher.matches(dir.relativize(f)))::iterator) {
                // File contents are decoded as GBK.
                System.out.println("> cat " + dir.relativize(file) + "\n" + new String(Files.readAllBytes(file), "GBK"));
            }
        }
    }

    private void runLooper(long millis) {
        // The do-while always runs at least one pass. For example, "wait 200" makes about four
        // passes, each sleeping 50 ms of real time and then advancing the looper clock by 50 ms.
        long end = System.nanoTime() + millis * 1_000_000;
        do {
            if (millis > 0) sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis > 0 ? 50 : 0));
            printUnityLines();
        } while (System.nanoTime() < end);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    private void printUnityLines() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printedLogs < logs.size(); printedLogs++) {
            String msg = logs.get(printedLogs).msg;
            // Only plug-in messages to Unity are printed; other log lines are skipped but still
            // counted.
            if (msg.contains("UnitySendMessage") || msg.contains("UnitySendOverMessage")) System.out.println("  Unity <- " + msg);
        }
    }

    private Object invoke(Activity activity, List<String> words) throws Exception {
        Class<?> type = Class.forName(words.get(0));
        List<String> args = words.subList(2, words.size());
        // getMethods has no defined order. With overloads that both convert, for example (String)
        // and (int) called with "5", either one may be chosen.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(words.get(1))) continue;
            Object[] values = convert(method.getParameterTypes(), args, activity);
            // null means the words do not fit this method's parameters, so the next candidate is
            // tried.
            if (values == null) continue;
            Object target = null;
            if (!Modifier.isStatic(method.getModifiers())) {
                target = objects.computeIfAbsent(type, UnityExample::newInstance);
            }
            // For static methods target stays null, which invoke ignores.
            return method.invoke(target, values);
        }
        throw new NoSuchMethodException(words.get(0) + "." + words.get(1) + " for " + args);
    }

    private static Object newInstance(Class<?> type) {
        try {
            // Non-static calls need a public no-argument constructor; any reflective failure is
            // rethrown as IllegalStateException.
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the argument array, or returns null if the words do not fit. Each Context parameter
     * takes the activity and skips an optional "<activity>" word. Every other parameter consumes
     * one word as String, int, long or boolean. For (Activity, String, int), both
     * ["<activity>","x","3"] and ["x","3"] give [activity, "x", 3].
     */
    private static Object[] convert(Class<?>[] params, List<String> args, Activity activity) {
        Object[] values = new Object[params.length];
        int next = 0;
        for (int i = 0; i < params.length; i++) {
            if (Context.class.isAssignableFrom(params[i])) {
                if (next < args.size() && args.get(next).equals("<activity>")) next++;
                values[i] = activity;
                continue;
            }
            if (next >= args.size()) return null;
            String arg = args.get(next++);
            try {
                if (params[i] == String.class) values[i] = arg;
                else if (params[i] == int.class) values[i] = Integer.parseInt(arg);
                else if (params[i] == long.class) values[i] = Long.parseLong(arg);
                else if (params[i] == boolean.class && arg.matches("true|false")) values[i] = Boolean.parseBoolean(arg);
                else return null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Leftover words reject the method, just as missing ones do.
        return next == args.size() ? values : null;
    }

    /** Splits on spaces; 'single quotes' keep spaces inside one argument. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        // Splits on runs of spaces that have an even number of quotes after them, which means they
        // lie outside quotes. For example, "a 'b c' d" gives a, 'b c', d.
        for (String part : line.split(" +(?=(?:[^']*'[^']*')*[^']*$)")) {
            // Removes one pair of surrounding quotes. An empty line splits into one empty part,
            // which is dropped here, so run sees an empty list.
            if (!part.isEmpty()) words.add(part.replaceAll("^'(.*)'$", "$1"));
        }
        return words;
    }
}
