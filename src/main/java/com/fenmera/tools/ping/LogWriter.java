/*
 * Buffers ping rows as lines in a CSV file whose name carries the time it was created, in the
 * app's external documents folder, encoded as GBK. Instance creates the single writer and opens
 * the file, so its first call needs a real Activity. PutData is the write path used by
 * FloatViewManager: each row is written and flushed immediately. StartPutData and StartWriteData
 * form a producer/consumer pair on lock, moving entries from pinglist into list and then only
 * logging and removing them.
 */
package com.fenmera.tools.ping;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogWriter {
    private static LogWriter _instance = null;
    public  List<String> pinglist = new ArrayList<>();
    private final List<Object> list = new ArrayList<>();
    /**
     * list holds at most this many entries before the producer waits, so with 1 the two threads
     * hand over one entry at a time.
     */
    private final int bufferCount = 1;
    /**
     * Guards pinglist and list across the producer and consumer threads, and is also their
     * wait/notify monitor.
     */
    public final Object lock = new Object();
    File externalDir = null;
    FileOutputStream fileOutputStream;
    BufferedWriter bufferedWriter;
    Activity mActivity;
    public static LogWriter Instance(Activity activity) {
        if (_instance == null) {
            _instance = new LogWriter();
            _instance.mActivity = activity;
            _instance.InitFileStream();
        }
        return _instance;
    }
    public  void InitFileStream()
    {
        Date date = new Date();
        // The name follows pingLog_yyyyMMdd-HHmmss.csv, so each process run starts a new file at
        // one-second resolution.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss"); // Format the date and time as "YYYYMMDD-HHMMSS"


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            externalDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
        File logFile = new File(externalDir, "pingLog_"+ dateFormat.format(date)+".csv");
        try {
            // The writer is opened only when the file is newly created; otherwise bufferedWriter
            // stays null.
            boolean create = logFile.createNewFile();
            if (create) {
                 fileOutputStream = new FileOutputStream(logFile);
                 // GBK decides the bytes of any non-ASCII text in the rows.
                 bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "GBK"));

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public  void writeToFile(String message) throws IOException {
        try {
            bufferedWriter.write(message);
            bufferedWriter.newLine();
            // Flushing after every line makes each row reach the file at once instead of waiting
            // in the buffer.
            bufferedWriter.flush();

        } catch (IOException e) {
            // On a write error the writer is closed and the error is rethrown unchecked, so later
            // writes fail as well.
            bufferedWriter.close();

            throw new RuntimeException(e);
        }
    }
    public  void PutData(String data)
    {
        try {
            // Any exception from writeToFile is swallowed here, so a failed write drops only that
            // row.
            writeToFile(data);
           return ;
        }
        catch (Exception e)
        {

        }
    }
    void StartPutData()
    {
        new Thread(new Runnable() {
            int timetick = 0;
            @Override
            public void run() {

                // The monitor is held for the whole loop and released only inside wait(). Each
                // pass moves at most the head of pinglist into list, wakes the consumer, and
                // sleeps for one second.
                synchronized (  lock) {
                    while (true) {
                        try {
                            if (list.size() >= bufferCount) {
                                try {

                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            if (pinglist.size() > 0) {
                                list.add(pinglist.get(0));
                                Log.d("PingLog", "putData: " + pinglist.get(0)+" pinglist "+pinglist.size());
                                pinglist.remove(0);
                            }
                            lock.notifyAll();
                            Thread.sleep(1000);

                        } catch (Exception e) {
                            lock.notifyAll();
                        }
                    }
                }
            }
        }).start();
    }
     /**
      * Consumer: every 100 ms it takes the lock, waits while list is empty, logs and removes the
      * head entry, then wakes the producer.
      */
     void StartWriteData()
    {
        new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(100);
                    synchronized (lock) {
                        while (list.size() == 0) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                                Log.d("PingLog", "WriteData: " + list.get(0));
                                list.remove(0);
                                lock.notifyAll();

                    }
                } catch (InterruptedException e) {
                    lock.notifyAll();
                    // An interrupt during the sleep ends this thread by rethrowing.
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }
}
