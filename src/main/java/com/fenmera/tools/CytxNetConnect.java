/*
 * Thread that prepares a resumable HTTP download from url into filePath. It takes the length of an
 * existing local file as downloadedSize, or creates the file and its parent directories. It then
 * opens a connection with 10-second timeouts to read the total length. If part of the file is
 * already present, it reopens the connection with a Range request starting at that offset. The
 * loop that follows sleeps a second at a time while pause is set, and finally disconnects whatever
 * connection is open.
 */
package com.fenmera.tools;

import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class CytxNetConnect extends Thread {
    // 下载文件的本地路径和网络地址
    String filePath="";
    String url = "";
    // 状态分析回调
    Handler handler =null;
    //暂停动作
    private boolean pause ;
    private long downloadedSize;
    private long totalFileSize = 1;


    public CytxNetConnect(String filePath, String url, Handler handler) {
        setName("CytxNetConnect");
        this.filePath = filePath;
        this.url = url;
        this.handler = handler;
    }


    @Override
    public void run() {
        super.run();
        HttpURLConnection conn = null;
        try {
            //判断文件是否存在
            File file = new File(filePath);  //这个是你下载缓存到本地的绝对路径
            if (file.exists()){
                downloadedSize = file.length();
            }
            else{
                //判断文件路径存在
                if(!file.getParentFile().exists()){
                    //如果目录不存在
                    if(!file.getParentFile().mkdirs()){
                        // If the parent directory cannot be made, the file cannot be created, so
                        // the thread ends without opening a connection.
                        return;
                    }
                }
                file.createNewFile();
            }



            //建立URL连接
            URL Url = new URL(url); //下载地址
            conn = (HttpURLConnection) Url.openConnection();

            conn.setConnectTimeout(1000*10);
            conn.setReadTimeout(1000*10);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                totalFileSize = conn.getContentLengthLong();
            }
            else{
                // A missing Content-Length header makes parseLong throw, and the empty catch ends
                // the thread silently.
                totalFileSize = Long.parseLong(conn.getHeaderField("Content-Length"));
            }


            Log.i("HttpDownloader", "totalFileSize:" + totalFileSize + " ,downloadedSize："+ downloadedSize);
            if(totalFileSize<=0){
                return;
            }

            if(downloadedSize>0){
                conn.disconnect();
                conn = (HttpURLConnection) Url.openConnection();
                conn.setConnectTimeout(1000*10);
                conn.setReadTimeout(1000*10);
                // For example, a 5000-byte partial file sends "bytes=5000-", asking for everything
                // from offset 5000 onward.
                conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                conn.connect();
            }

            while (true){
                if(pause){
                    Log.d("push", "run: 111111111111111111111111");
                    sleep(1000);
                }
            }
        }
        catch (Exception e){
        }
        finally {
            if (conn != null) conn.disconnect();
        }
    }

}
