/*
 * Downloads an APK through the system DownloadManager and tracks one download at a time. Its ID
 * and URL are stored in the "download_prefs" SharedPreferences so a later instance can reuse an
 * existing download. download must run before the progress methods, because they use the path, URL
 * and ID it stores. getDownloadProgress and getDownloadedBytes query the manager by that ID. When
 * they find a failure, a missing record or a bad finished file, they call removeAll and then
 * download again with the stored arguments.
 */
package com.fenmera.sdk;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public class SystemDownloader {
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Holds -1 until a download is enqueued or a saved one is adopted. removeAll only removes a
     * positive ID.
     */
    private long downloadId = -1;
    private String filePath;
    private String relativeToExternalPath;
    private String url;


    public SystemDownloader(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * filePath is used only for the existence and size checks. The manager writes to
     * relativeToExternalPath under the app's external files directory, so both must name the same
     * file.
     */
    public void download(String filePath, String relativeToExternalPath, String url) {
        try {
            this.filePath = filePath;
            this.relativeToExternalPath = relativeToExternalPath;
            this.url = url;

            File file = new File(filePath);
            Log.i("SystemDownloader", "download:" + url + ",filePath:" + filePath + ",relativeToExternalPath:" + relativeToExternalPath);



            SharedPreferences prefs = context.getSharedPreferences("download_prefs", Context.MODE_PRIVATE);
            long savedDownloadId = prefs.getLong("download_id", -1);
            // A saved ID is reused only when the file at filePath exists and the saved URL equals
            // the new one. Otherwise the old record is removed and a new request is made.
            if (savedDownloadId != -1) {
                if (!file.exists() || !prefs.getString("download_url", "").equals(url)) {
                    //download manager中的记录 文件已被删除
                    //download manager中的记录 地址已变更
                    Log.i("SystemDownloader", "already in downloadmanager but in error status or url is not matched,remove old download, new url:"+url+" ,old url:"+prefs.getString("download_url", "")+",savedDownloadId:"+savedDownloadId);
                    downloadManager.remove(savedDownloadId);
                    prefs.edit().remove("download_id").apply();
                }else{
                    this.downloadId = savedDownloadId;
                    Log.i("SystemDownloader", "already in downloadmanager,skip new download:" + url + ",savedDownloadId:" + savedDownloadId);
                    // This call can itself restart the download if the adopted record has failed,
                    // is paused or is missing.
                    Log.i("SystemDownloader", "downloadedBytes:"+getDownloadedBytes());
                    return;
                }
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);
            // Both mobile and Wi-Fi are allowed, along with metered and roaming networks, so the
            // download is not held back on cellular data.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

            // A file left at the target path, e.g. a partial one, is deleted: a new request writes
            // the whole file from its start and cannot resume it.
            if (file.exists()) {
                file.delete();
            }else{
                File parentFile = file.getParentFile();
                if(!parentFile.exists()){
                    if(!parentFile.mkdirs()){
                        Log.e("SystemDownloader", "parentFile.mkdirs fail,"+url+",filePath:"+filePath);
                    }
                }
            }

            request.setDestinationInExternalFilesDir(context, null, relativeToExternalPath);
            request.setMimeType("application/vnd.android.package-archive");
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);

            String title = getAppName();
            request.setTitle(title + " 最新版本安装包");
            // 设置通知的显示类型，下载进行时和完成后显示通知
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The ID and URL are saved together so the reuse check in a later call can compare
            // both.
            downloadId = downloadManager.enqueue(request);
            // 保存下载 ID 和 URL
            prefs.edit()
                    .putLong("download_id", downloadId)
                    .putString("download_url", url).apply();
        } catch (Exception e) {
            // Every failure ends here and is only printed, so a failed enqueue leaves downloadId
            // unchanged and nothing saved.
            e.printStackTrace();
            if (e instanceof InterruptedException) {
            }
        }
    }



    /**
     * Uses the label resource when the app has one, and otherwise the label the package manager
     * loads. On any error it returns an empty string.
     */
    public String getAppName() {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            final int labelId = applicationInfo.labelRes;
            return labelId == 0 ? applicationInfo.loadLabel(packageManager).toString() : context.getString(labelId);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Removes both the in-memory ID and the saved ID, skipping the second when they are equal,
     * then deletes the file. The saved URL stays in prefs.
     */
    public void removeAll(){
        try {
            Log.i("SystemDownloader", "removeAll,"+url+",downloadId:"+downloadId);
            if(downloadId>0){
                downloadManager.remove(downloadId);
            }
            SharedPreferences prefs = context.getSharedPreferences("download_prefs", Context.MODE_PRIVATE);
            long savedDownloadId = prefs.getLong("download_id", -1);
            if (savedDownloadId > 0) {
                if(downloadId!=savedDownloadId){
                    downloadManager.remove(savedDownloadId);
                }
                prefs.edit().remove("download_id").apply();
            }
            // If download has never run, filePath is null, the File constructor throws, and the
            // exception is caught after the removals.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns JSON with "status", "downloaded" and "total", or an empty string when the URL
     * differs, the size is unknown or a restart was triggered.
     */
    public String getDownloadProgress(String url){
        Cursor cursor = null;
        try {
            // Before any download, this.url is null, so this throws and the catch returns an empty
            // string.
            if(!this.url.equals(url)) {
                Log.i("SystemDownloader", "getDownloadProgress url not match,"+url+",this.url:"+this.url);
                return "";
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            cursor = downloadManager.query(query);

            if (cursor != null && cursor.moveToFirst()) {
                JSONObject json = new JSONObject();
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status==DownloadManager.STATUS_FAILED){
                    Log.i("SystemDownloader", "下载失败STATUS_FAILED,自动重新下载,"+url+",downloadId:"+downloadId);
                    removeAll();
                    download(this.filePath, this.relativeToExternalPath, url);
                    return "";
                }
                json.put("status", status);
                long downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                json.put("downloaded", downloaded);
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                json.put("total", total);

                // A total of zero or less means the size is not known yet, so the method returns
                // an empty string without restarting.
                if (total <= 0) {
                    Log.i("SystemDownloader", "下载失败total<=0,status=" + status + ",url=" + url + ",downloadId=" + downloadId);
                    return "";
                }
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    File file = new File(filePath);
                    // Example: total 1000, downloaded 1000, file length 998 causes a restart. A
                    // success is accepted only when all three sizes agree.
                    if(downloaded<total || !file.exists()||file.length()!=total) {
                        Log.i("SystemDownloader", "下载完成，但是文件大小不对,自动重新下载" + url + ",downloadId:" + downloadId+",file.exists():"+file.exists()+",length"+file.length()+",downloaded:"+downloaded+",total:"+total);
                        removeAll();
                        download(this.filePath, this.relativeToExternalPath, url);
                        return "";
                    }
                }
                return json.toString();
            }else{
                Log.i("SystemDownloader", "下载失败(query failed),自动重新下载,"+url+",downloadId:"+downloadId);
                removeAll();
                download(this.filePath, this.relativeToExternalPath, url);
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public int getDownloadedBytes() {
        Cursor cursor = null;
        try {
            int downloadedBytes = 0;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            cursor = downloadManager.query(query);
            // Both a failed and a paused status restart the download. The byte count is then still
            // read from this cursor, which describes the removed record.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_FAILED||status == DownloadManager.STATUS_PAUSED) {
                    Log.i("SystemDownloader", "下载失败,自动重新下载,"+url+",downloadId:"+downloadId);
                    removeAll();
                    download(filePath, relativeToExternalPath, url);
                }
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                if(columnIndex<0)return 0;
                downloadedBytes = cursor.getInt(columnIndex);
            }else{
                // No row for the ID means the record is gone, so a new download is started and 0
                // is returned.
                Log.i("SystemDownloader", "下载失败,自动重新下载,"+url+",downloadId:"+downloadId);
                removeAll();
                download(filePath, relativeToExternalPath, url);
            }

            return downloadedBytes;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

}
