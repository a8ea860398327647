/*
 * Checks that the Xiaomi, vivo and OPPO push entry points turn incoming intents into calls on the
 * listener held by the ManufacturersPushHelper singleton. setUp installs a listener that writes
 * each callback as one line into got, so each test feeds intents to a receiver or service and
 * compares the lines in order. The OPPO services are checked through their log output instead. The
 * last test checks that PushMessageService runs its sends on a single extra thread that stops when
 * the service is destroyed.
 */
package com.fenmera.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.fenmera.push.base.IPushReceiver;
import com.fenmera.push.bean.PushMessage;
import com.fenmera.push.bean.PushPlatform;
import com.fenmera.push.mipush.MiPushMessageReceiver;
import com.fenmera.push.oppopush.OppoCompatiblePushMessageService;
import com.fenmera.push.oppopush.OppoPushMessageService;
import com.fenmera.push.vivopush.VivoPushMessageReceiver;
import com.fenmera.tools.PushMessageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    /**
     * Robolectric's application context, passed to every receiver's onReceive.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback lines in arrival order. JUnit makes a new instance for each test, so the list
     * starts empty every time.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        // The helper is a singleton, so this replaces the listener left by the previous test and
        // binds it to this test's list.
        ManufacturersPushHelper.getInstance().setPushReceiver(new IPushReceiver() {
            public void onRegisterSucceed(PushPlatform p) { got.add("register " + p.getPlatform() + " " + p.getRegId()); }
            public void onNotificationMessageArrived(PushMessage m) { got.add("arrived " + text(m)); }
            public void onNotificationMessageClicked(PushMessage m) { got.add("clicked " + text(m)); }
            public void onPassThroughMessageArrived(PushMessage m) { got.add("passThrough " + text(m)); }
        });
    }

    private static String text(PushMessage m) {
        // Joins the fields into one line so a whole message is checked with one string. The
        // intent's content extra lands in the payload: title T, content C and description D give
        // "mi T C D true" for a pass-through message.
        return m.getPlatform() + " " + m.getTitle() + " " + m.getPayload() + " " + m.getDescription() + " " + m.isPassThrough();
    }

    /**
     * Only message_type changes between cases. Title, content and description are fixed so the
     * expected lines stay short.
     */
    private static Intent message(String type) {
        return new Intent().putExtra("message_type", type)
                .putExtra("title", "T").putExtra("content", "C").putExtra("description", "D");
    }

    /**
     * With no varargs, args is an empty array, so an empty command_arguments list is still
     * attached. Passing an explicit null skips the extra. The last two calls below cover both
     * cases.
     */
    private void miCommand(String type, String command, long code, String... args) {
        Intent intent = new Intent().putExtra("message_type", type).putExtra("command", command).putExtra("result_code", code);
        if (args != null) intent.putStringArrayListExtra("command_arguments", new ArrayList<>(Arrays.asList(args)));
        new MiPushMessageReceiver().onReceive(context, intent);
    }

    @Test
    public void xiaomiPassThroughReachesPushReceiver() {
        new MiPushMessageReceiver().onReceive(context, message("pass_through"));
        assertEquals(List.of("passThrough mi T C D true"), got);
    }

    @Test
    public void xiaomiNotificationArrivedAndClicked() {
        new MiPushMessageReceiver().onReceive(context, message("notification_arrived"));
        new MiPushMessageReceiver().onReceive(context, message("notification_clicked"));
        assertEquals(List.of("arrived mi T C D false", "clicked mi T C D false"), got);
    }

    @Test
    public void xiaomiRegisterResults() {
        // The first command argument becomes the reg id and any further arguments are ignored.
        miCommand("register_result", "register", 0L, "reg-1", "x");
        assertEquals(List.of("register mi reg-1"), got);
        got.clear();
        // A nonzero result code, a command other than register, or a message type other than
        // register_result must all produce no callback.
        miCommand("register_result", "register", 70000001L, "reg-2");
        miCommand("register_result", "set-alias", 0L, "alias");
        miCommand("command_result", "register", 0L, "reg-3");
        assertTrue(got.isEmpty());
        miCommand("register_result", "register", 0L);
        miCommand("register_result", "register", 0L, (String[]) null);
        // An empty argument list and a missing one both register with a null id instead of being
        // dropped.
        assertEquals(List.of("register mi null", "register mi null"), got);
    }

    @Test
    public void vivoRegIdReachesPushReceiverAndClicksAreIgnored() {
        new VivoPushMessageReceiver().onReceive(context, new Intent().putExtra("message_type", "reg_id").putExtra("reg_id", "v-1"));
        // Only the register line is expected, so a vivo click must not reach
        // onNotificationMessageClicked.
        new VivoPushMessageReceiver().onReceive(context, new Intent().putExtra("message_type", "notification_clicked"));
        assertEquals(List.of("register vivo v-1"), got);
    }

    @Test
    public void oppoDataMessagesReachProcessMessage() {
        // startCommand(0, 1) delivers the intent with no flags and start id 1. A count of 2 means
        // each of the two services logged the message exactly once.
        Robolectric.buildService(OppoPushMessageService.class, message("data")).create().startCommand(0, 1);
        Robolectric.buildService(OppoCompatiblePushMessageService.class, message("data")).create().startCommand(0, 1);
        assertEquals(2, ShadowLog.getLogsForTag("HeytapPush").stream()
                .filter(l -> l.msg.equals("processMessage title=T content=C")).count());
    }

    @Test
    public void pushMessageServiceKeepsOneLogThreadThatEndsWithTheService() throws Exception {
        ServiceController<PushMessageService> service = Robolectric.buildService(PushMessageService.class).create();
        // The snapshot is taken after create, so only threads started by the two sends show up as
        // added.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PushMessageService.SendMessage("a");
        PushMessageService.SendMessage("b");
        Set<Thread> added = new HashSet<>(Thread.getAllStackTraces().keySet());
        added.removeAll(before);
        // Both sends must share one thread rather than start one each.
        assertEquals(1, added.size());
        // destroy must end the thread. join is capped at 5 s so a thread that never stops fails
        // the test instead of hanging it.
        service.destroy();
        for (Thread t : added) {
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }
}
