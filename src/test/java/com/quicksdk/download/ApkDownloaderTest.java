/*
 * Runs ApkDownloader against a local HttpServer and records the message codes its Handler receives
 * on the main looper. done() waits for the download thread and returns the distinct codes in
 * first-seen order. A good download gives 2, 3, 5 and leaves only the renamed file. A 404 gives 2,
 * 4 with the URL as the error object, a body cut short gives 2, 3, 4, and a cancel mid-body gives
 * 2, 3, 6. None of the failures leaves a file in the save directory.
 */
package com.quicksdk.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    private final List<Integer> whats = new ArrayList<>();
    private Object error;
    private HttpServer server;

    private ApkDownloader downloader() {
        // External storage is set to mounted before every downloader is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new ApkDownloader(Robolectric.buildActivity(Activity.class).get(), new Handler(Looper.getMainLooper(), m -> {
            whats.add(m.what);
            if (m.what == 4) error = m.obj;
            return true;
        }));
    }

    private String serve(HttpHandler h) throws IOException {
        // Port 0 lets the system pick a free port, which is read back on the next lines to build
        // the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", h);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Waits for the download thread, runs the handler's messages and gives the distinct ones in order. */
    private List<Integer> done() throws InterruptedException {
        // Download threads are found as Thread subclasses declared inside ApkDownloader; each is
        // joined for up to 5 s.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getEnclosingClass() == ApkDownloader.class) t.join(5000);
        // The handler's messages are queued on the main looper, so they reach whats only when it
        // is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        // LinkedHashSet collapses repeated progress codes and keeps first-seen order, e.g. 2, 3,
        // 3, 3, 5 becomes [2, 3, 5].
        List<Integer> got = new ArrayList<>(new LinkedHashSet<>(whats));
        whats.clear();
        return got;
    }

    @Test
    public void downloadsIntoSaveDirThenRenames() throws Exception {
        byte[] apk = new byte[2048];
        Arrays.fill(apk, (byte) 7);
        String url = serve(ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        ApkDownloader d = downloader();
        d.startDownload(url, "game.apk");
        assertEquals(List.of(2, 3, 5), done());
        assertEquals(List.of("game.apk"), Arrays.asList(new File(d.getSaveDir()).list()));
        assertArrayEquals(apk, Files.readAllBytes(new File(d.getSaveDir(), "game.apk").toPath()));
        // The 2048-byte body is reported as 2 for both the total and the downloaded size.
        assertEquals(2, d.getTotalSize());
        assertEquals(2, d.getDownloadedSize());
    }

    @Test
    public void errorsAndCancelLeaveNoTempFile() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        String url = serve(ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/missing")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, 0); // chunked: the cut below ends it short
            ex.getResponseBody().write(new byte[512]);
            ex.getResponseBody().flush();
            if (path.equals("/cut"))
                throw new IOException("connection dropped mid-body");
            try {
                go.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.getResponseBody().write(new byte[512]);
            ex.close();
        });
        ApkDownloader d = downloader();
        File dir = new File(d.getSaveDir());
        String[] none = {};
        d.startDownload(url + "missing", "game.apk"); // fails before any temp file: the folder stays
        assertEquals(List.of(2, 4), done());
        assertEquals(url + "missing", error);
        assertArrayEquals(none, dir.list());

        d.startDownload(url + "cut", "game.apk");
        // The cut download had already reported progress (3) before failing (4), yet its temp file
        // is gone.
        assertEquals(List.of(2, 3, 4), done());
        assertArrayEquals(none, dir.list());

        d.startDownload(url + "slow", "game.apk");
        d.cancel();
        // The server is released only after cancel, so the thread ends on the cancel path with
        // code 6.
        go.countDown();
        assertEquals(List.of(2, 3, 6), done());
        assertArrayEquals(none, dir.list());
    }
}
