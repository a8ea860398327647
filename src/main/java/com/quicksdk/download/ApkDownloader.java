/*
 * Downloads an APK over HTTP on a background thread into a per-product directory, reporting
 * progress to the caller's Handler. Messages go out with what 2 (total size known), 3 (after each
 * read), 4 (error, with the exception message), 5 (finished) and 6 (cancelled). startDownload sets
 * a busy flag that the worker clears when it ends, so only one download runs at a time. Data is
 * streamed into a temp file named by the current time, then renamed to the requested name at end
 * of stream. cancel() only sets a flag that the copy loop checks between chunks.
 */
package com.quicksdk.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;
import com.quicksdk.utility.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloader {
    private static final String LOG_TAG = "BaseLib U";
    private Activity activity;
    /**
     * Set by startDownload and cleared in the worker's finally block; while true, further
     * startDownload calls are ignored.
     */
    private volatile boolean downloading = false;
    private boolean cancelled = false;
    /**
     * Temp file name of the current download, reused by deleteTempFile to find the partial file.
     */
    public String fileName = "";
    private String saveDir = "";
    private Handler handler;
    private int totalSizeKb = 0;
    private int downloadedSizeKb = 0;

    public ApkDownloader(Activity act, Handler ha) {
        activity = act;
        handler = ha;
        // The directory is resolved and created once, at construction.
        saveDir = getSaveDir();
    }

    public final void startDownload(final String url, final String saveFileName) {
        if (downloading)
            return;
        downloading = true;

        Thread downloadThread = new Thread() {
            public final void run() {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                FileOutputStream bos = null;
                try {
                    URL u = new URL(url);
                    conn = (HttpURLConnection) u.openConnection();
                    // 设置请求头字段, 请求不压缩的原始数据.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    // Integer division to KB, e.g. 1,500,000 bytes gives 1464; an unknown length
                    // of -1 gives 0.
                    totalSizeKb = conn.getContentLength() / 1024;
                    handler.sendMessage(handler.obtainMessage(2));
                    inputStream = conn.getInputStream();

                    // A time-based temp name keeps the partial file distinct from the final name
                    // until the rename.
                    fileName = System.currentTimeMillis() + ".apk";
                    File apkFile = new File(saveDir, fileName);
                    bos = new FileOutputStream(apkFile);
                    int read = 0;
                    int bufferSize = 512;
                    byte[] buffer = new byte[bufferSize];
                    int downloadTotal = 0;
                    do {
                        read = inputStream.read(buffer);
                        // read returns -1 at end of stream, so max keeps the running total from
                        // dropping on the last pass.
                        downloadTotal += Math.max(read, 0);
                        downloadedSizeKb = downloadTotal / 1024;

                        handler.sendMessage(handler.obtainMessage(3));
                        // Any non-positive read ends the copy, moving the temp file to
                        // saveFileName before reporting completion.
                        if (read <= 0) {
                            File newF = new File(saveDir, saveFileName);
                            apkFile.renameTo(newF);
                            handler.sendEmptyMessage(5);                   // finish 下载完成
                            break;
                        }
                        bos.write(buffer, 0, read);
                    } while (!cancelled);

                    if (cancelled) {
                        deleteTempFile();
                        // Reset so the next download is not cancelled at once.
                        cancelled = false;
                        handler.sendEmptyMessage(6);                  // cancel 取消下载
                    }

                    bos.close();
                    inputStream.close();

                } catch (Exception e) {
                    Log.e(LOG_TAG, "beginDownload ex");
                    ExUtils.printThrowableInfo(e);

                    handler.sendMessage(handler.obtainMessage(4, e.getMessage()));      // error, pass on the error message
                    deleteTempFile();                                                  // failed, delete the temp file
                } finally {
                    Log.d(LOG_TAG, "download finish");
                    try {
                        if (bos != null) bos.close();
                        if (inputStream != null) inputStream.close();
                    } catch (Exception ignored) {
                    }
                    if (conn != null) conn.disconnect();
                    // Cleared last, after cleanup, so a new download can start only once this one
                    // has released its resources.
                    downloading = false;
                }

            }
        };
        downloadThread.start();
    }

    public final void cancel() {
        cancelled = true;
    }

    public final int getDownloadedSize() {
        return downloadedSizeKb;
    }

    public final int getTotalSize() {
        return totalSizeKb;
    }

    private void deleteTempFile() {
        File f = new File(saveDir, fileName);
        if (f.isFile())
            f.delete();
    }

    public final String getSaveDir() {
        String product = AppConfig.getInstance().getProductCode();
        String subDir = "/" + PathUtils.getRootDirName() + "/" + product;
        String saveDir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            saveDir = Environment.getExternalStorageDirectory() + subDir;
        } else {
            // Falls back to the app's private cache when external storage is not mounted.
            saveDir = activity.getCacheDir() + subDir;
        }

        File dirFile = new File(saveDir);
        if (!dirFile.exists())
            dirFile.mkdirs();

        return saveDir;
    }
}
