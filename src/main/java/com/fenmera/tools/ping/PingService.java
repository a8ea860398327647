/*
 * Started Android service that, once started, runs a Timer which measures round-trip times to four
 * hosts through PingUtil.getRTT. It shows the first result in the floating badge and logs all four
 * with a timestamp, both through the FloatViewManager singleton, which must already have been
 * created with an Activity. StartPing and TestNet run the system ping command directly and print
 * its output, with TestNet pulling out the packet loss and the whole-millisecond average.
 */
package com.fenmera.tools.ping;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PingService extends Service {
    String TAG = "PingService";
    /**
     * Timer period in milliseconds. Runs share one Timer thread, so they never overlap, and a run
     * whose four pings take longer than this delays the next one.
     */
    int TIME_INTERVAL = 500;
    Timer timer;
    public PingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound; it is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: TimerTask");
        TimerTask();
        // START_STICKY makes the system restart the service after it is killed. Later
        // onStartCommand calls keep the Timer already running.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
    }
    public void TimerTask()
    {
        Log.d(TAG, "StartPing: TimerTask");
        if (timer != null) {
            // Repeated start commands leave the one running Timer untouched.
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Date date = new Date();
                    // The timestamp starts the CSV row "time,one,two,three,four", and
                    // SetPingMessage appends the signal level and network type.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");


                    int one = PingUtil.getRTT("203.0.113.10");
                    int two = PingUtil.getRTT( "211.90.25.227");
                    int three = PingUtil.getRTT( "112.80.251.24");
                    int four = PingUtil.getRTT ("110.242.68.3");
                    // Only the first host's RTT is shown on the badge.
                    FloatViewManager.getInstance(null).SetFloatData(one+"");
                   FloatViewManager.getInstance(null).SetPingMessage(dateFormat.format(date)+","+ one+","+two+","+three+","+four);
                }
                catch (Exception e)
                {
                    // The exception is caught inside run, so the Timer thread survives a failed
                    // ping and the next run still happens.
                    Log.d(TAG, "StartPing: error "+e.toString());
                }

            }
        },0,TIME_INTERVAL);
    }
    public void StartPing() throws IOException {
        Log.d(TAG, "StartPing: ");
        // -c 4 sends four echo requests; each output line is decoded as GBK and printed.
        Process p = Runtime.getRuntime().exec("ping -c 4 110.242.68.3");
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "GBK"));
        String line = null;
        while ((line = in.readLine()) != null) {
            System.out.println(line);
            if(line.contains("字节="))
            {

            }
        }

    }
    private void TestNet() {
        try {
            Log.d(TAG, "StartPing: TestNet");

            String ip = new String();
            String Res1 = new String();
            //-------------检测网络---判断 目标机器是否可以ping 通
            Process p = Runtime.getRuntime().exec("ping -c 4 110.242.68.3");
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = new String();
            while ((line = in.readLine()) != null) {
                //得到结果进行解析
                System.out.println(line);

                //显示丢包率等情况
                if (line.contains("packet loss")) {
                    // For "4 packets transmitted, 4 received, 0% packet loss", i + 10 skips
                    // "received, " and the substring up to and including '%' gives "0%".
                    int i = line.indexOf("received");
                    int j = line.indexOf("%");
                    System.out.println("丢包率:" + line.substring(i + 10, j + 1));
                    Res1 = line.substring(i + 10, j + 1);
                }
                if (line.contains("avg")) {
                    // For "rtt min/avg/max/mdev = 20.1/25.3/30.2/4.1 ms", the first '/' from index
                    // 20 is at 27, the next '.' is at 30, and the substring is "25", the integer
                    // part of the average.
                    int i = line.indexOf("/", 20);
                    int j = line.indexOf(".", i);
                    System.out.println("延迟:" + line.substring(i + 1, j));
                    Res1 = line.substring(i + 1, j);
                }
            }
        }
        catch (Exception e)
        {

        }
    }
}
