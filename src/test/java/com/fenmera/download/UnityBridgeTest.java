/*
 * Drives downloads end to end. UnityBridge binds to a DownloadService instance that Robolectric
 * returns for bindService, and the service fetches from an HttpServer on a free local port serving
 * a fixed 3000-byte body. Results are read from the file on disk, the Range headers the server
 * saw, end statuses logged under the DownloadService tag, the notification text and the foreground
 * state. Main-looper work runs only when idle() is called; the transfer itself runs on a thread
 * named HttpDownloader, which the tests join.
 */
package com.fenmera.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Seed 7 makes the body identical on every run; HALF is 1500.
     */
    private static final byte[] DATA = new byte[3000];
    private static final int HALF = DATA.length / 2;
    static { new Random(7).nextBytes(DATA); }

    /**
     * Filled by server threads and read by the test thread, hence a concurrent list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Holds /slow at halfway until counted down; tearDown releases it too, so no handler is still
     * blocked when the server stops.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private Application app;
    private Activity activity;
    private DownloadService service;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // The bridge's static state outlives a test: each test binds a fresh service through it.
        UnityBridge.downloadService = null;
        UnityBridge.SetNeedNotification(false);
        service = Robolectric.setupService(DownloadService.class);
        // Makes bindService for DownloadService deliver this service's binder, so the bridge
        // drives the very instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        gate.countDown();
        server.stop(0);
    }

    /** /f honours Range, /short ends at half its length, /nolen has no Content-Length, /slow waits at half for the gate. */
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
        // Keeps only the digits of the header, so "bytes=1000-" gives 1000; only an open-ended
        // start offset is understood.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        if (range != null) ranges.add(range);
        OutputStream out = ex.getResponseBody();
        // A length of 0 makes HttpServer send a chunked body with no Content-Length; otherwise the
        // length counts from the start offset, so /short announces 3000 bytes but sends only 1500.
        ex.sendResponseHeaders(range == null ? 200 : 206, path.equals("/nolen") ? 0 : DATA.length - from);
        if (path.equals("/short") || path.equals("/slow")) {
            out.write(DATA, 0, HALF);
            // Flushed so the client receives the first half and reports progress while the handler
            // waits.
            out.flush();
            if (path.equals("/short")) { ex.close(); return; }
            try { gate.await(); } catch (InterruptedException e) { return; }
            out.write(DATA, HALF, DATA.length - HALF);
        } else {
            out.write(DATA, from, DATA.length - from);
        }
        ex.close();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void joinDownloader() throws InterruptedException {
        // Looks the worker up by name and waits at most 10 seconds for it; if it has already ended
        // there is nothing to join.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("HttpDownloader")) {
                t.join(10000);
                assertFalse("download thread still running", t.isAlive());
            }
        }
    }

    /** Downloads through the bridge; returns GetDownloadedSize as it was when the thread ended, before the end message. */
    private long download(File file, String url) throws InterruptedException {
        UnityBridge.Download(activity, file.getPath(), url);
        // The first idle lets the bridge's bind and start run; the second, after the join,
        // delivers the end message that statuses() reads.
        idle();
        joinDownloader();
        long size = UnityBridge.GetDownloadedSize();
        idle();
        return size;
    }

    private static List<String> statuses() {
        // Keeps the text after the first colon, e.g.
        // "UnitySendOverMessage,DownloadOver:dl/game.bin|Success" gives "dl/game.bin|Success".
        return ShadowLog.getLogsForTag("DownloadService").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("UnitySendOverMessage,DownloadOver:"))
                .map(m -> m.substring(m.indexOf(':') + 1)).collect(Collectors.toList());
    }

    private void awaitHalf() throws InterruptedException {
        // Polls every 5 ms, for at most 10 seconds, until 1500 bytes have been counted.
        for (long end = System.currentTimeMillis() + 10000; UnityBridge.GetDownloadedSize() < HALF; Thread.sleep(5)) {
            assertTrue("no progress", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void downloadWritesTheWholeFileAndReportsSuccess() throws Exception {
        // The dl directory does not exist beforehand, so this passes only if the download creates
        // it.
        File file = new File(app.getCacheDir(), "dl/game.bin");
        assertEquals(DATA.length, download(file, base + "/f"));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        assertEquals(List.of(file.getPath() + "|Success"), statuses());
    }

    @Test
    public void partialFileResumesWithRangeAndShortBodyIsReported() throws Exception {
        File file = new File(app.getCacheDir(), "part.bin");
        // The 1000 bytes already on disk make the request ask for "bytes=1000-", and the server
        // answers 206 with the remaining 2000.
        Files.write(file.toPath(), Arrays.copyOf(DATA, 1000));
        download(file, base + "/f");
        assertEquals(List.of("bytes=1000-"), ranges);
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        download(file, base + "/f"); // already complete: no second Range request
        File shortFile = new File(app.getCacheDir(), "short.bin");
        // A fresh file sends no Range, so ranges still holds one entry; 1500 of the announced 3000
        // bytes arrive, giving FileSizeNotMatch.
        download(shortFile, base + "/short");
        assertEquals(HALF, shortFile.length());
        assertEquals(1, ranges.size());
        assertEquals(List.of(file.getPath() + "|Success", file.getPath() + "|Success",
                shortFile.getPath() + "|FileSizeNotMatch"), statuses());
    }

    @Test
    public void refusedConnectionAndMissingLengthAreNetErrors() throws Exception {
        int closedPort;
        // The socket is closed at once, leaving a port nothing listens on, so the connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) { closedPort = s.getLocalPort(); }
        File refused = new File(app.getCacheDir(), "refused.bin"), noLength = new File(app.getCacheDir(), "nolen.bin");
        download(refused, "http://127.0.0.1:" + closedPort + "/f");
        // The chunked reply carries no length, and the service reports it as NetError.
        download(noLength, base + "/nolen");
        assertEquals(List.of(refused.getPath() + "|NetError", noLength.getPath() + "|NetError"), statuses());
    }

    @Test
    public void failedDownloadLeavesTheForegroundState() throws Exception {
        UnityBridge.SetNeedNotification(true);
        download(new File(app.getCacheDir(), "fail.bin"), base + "/short");
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void trustManagerAcceptsTls13AndDheAuthTypes() throws Exception {
        TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        f.init((KeyStore) null);
        // The first currently valid root of the default trust store serves as a one-certificate
        // chain.
        X509Certificate root = Arrays.stream(((X509TrustManager) f.getTrustManagers()[0]).getAcceptedIssuers())
                .filter(c -> { try { c.checkValidity(); return true; } catch (Exception e) { return false; } }).findFirst().get();
        // Reached by its binary name; setAccessible lets the test call a non-public constructor.
        Constructor<?> c = Class.forName(HttpDownloader.class.getName() + "$FXTrustManager").getDeclaredConstructor();
        c.setAccessible(true);
        X509TrustManager tm = (X509TrustManager) c.newInstance();
        for (String authType : List.of("GENERIC", "UNKNOWN", "DHE_RSA")) {
            tm.checkServerTrusted(new X509Certificate[] {root}, authType);
        }
    }

    @Test
    public void cancelEndsTheThreadWithoutStatus() throws Exception {
        File file = new File(app.getCacheDir(), "cancel.bin");
        UnityBridge.Download(activity, file.getPath(), base + "/slow");
        idle();
        awaitHalf();
        // Cancel comes while the server holds the body at 1500 bytes; releasing the gate
        // afterwards lets the handler finish so the thread can end.
        UnityBridge.Cancel();
        gate.countDown();
        joinDownloader();
        idle();
        assertEquals(List.of(), statuses());
        assertTrue(file.length() < DATA.length);
    }

    @Test
    public void progressGoesIntoTheNotification() throws Exception {
        UnityBridge.SetNeedNotification(true);
        File file = new File(app.getCacheDir(), "notify.bin");
        UnityBridge.Download(activity, file.getPath(), base + "/slow");
        idle();
        awaitHalf();
        // Lets the notification update posted during the download reach the notification manager.
        idle();
        // The first speed sample is 1 B/s, so 1500 bytes left show 1500 / 1.5 = 1000 s.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // 50% is 1500 of 3000 bytes, 1 B/s shows as 0KB/S, and 1000 s is 16 minutes 40 seconds.
        assertEquals("50% 0KB/S 剩余时间:16分40秒", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Releasing the gate lets the rest of the body arrive, so the download ends with Success.
        gate.countDown();
        joinDownloader();
        idle();
        assertEquals(List.of(file.getPath() + "|Success"), statuses());
    }
}
