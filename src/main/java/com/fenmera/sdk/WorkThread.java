/*
 * Counts down remainTime seconds on its own thread and posts progress to a Handler at most once
 * per progressUpdateInterval milliseconds. Each message carries the starting total in arg1 and
 * whole elapsed seconds in arg2. The pause, resume and cancel methods set volatile flags that the
 * loop polls. Pausing holds back messages but leaves startTicks alone, so paused time still counts
 * as elapsed.
 */
package com.fenmera.sdk;

import android.os.Handler;
import android.os.Message;

public class WorkThread extends Thread {
    private static  int progressUpdateInterval = 1000;
    private int remainTime;
    private long startTicks;
    private long lastTicks=0L;
    private Handler handler;
    private volatile boolean paused=false;
    private volatile boolean canceled=false;
    private boolean minutes2Tiped=false;
    private boolean seconds20Tiped=false;

    public WorkThread(Handler handler,int remainTime){
        setName("WorkThread");
        this.handler=handler;
        this.remainTime=remainTime;
        startTicks=System.currentTimeMillis();
        // Starting at or below a threshold marks that tip as already given, so a 100-second
        // countdown never sends the two-minute what=2 message.
        minutes2Tiped=remainTime<=120;
        seconds20Tiped=remainTime<=20;
    }

    //暂停期间线程每1s检测一次是否恢复
    public void pauseWorkThread(){
        this.paused=true;

    }

    public void resumeWorkThread(){
        this.paused=false;

    }

    public void cancel(){
        this.canceled=true;


    }

    public boolean  isRemainTimeWorking(){
        if (canceled) return  false;
        if(remainTime<=0) return false;
        long currTicks=System.currentTimeMillis();
        long totalUsedTicks=currTicks-startTicks;
        // For example, remainTime 60 stays true until 60000 ms have passed since startTicks, which
        // run() stamps again when it starts.
        if(totalUsedTicks<remainTime*1000) return  true;
        return false;
    }

    @Override
    public void run() {
        try{
            startTicks=System.currentTimeMillis();
            lastTicks=startTicks;
            while(true){
                if(canceled) return;
                if (paused) {
                    Thread.sleep(1000);
                    continue;
                }
                long currTicks=System.currentTimeMillis();
                long interval=currTicks-lastTicks;
                // Ticks that come sooner than the interval are skipped without a message.
                if(interval<progressUpdateInterval){
                    continue;
                }
                lastTicks=currTicks;
                Message m = handler.obtainMessage();
                long totalUsedTicks=currTicks-startTicks;
                int totalUsedSecond=(int)(totalUsedTicks/1000);
                // Example: remainTime 300 after 181 s gives 119, which sends what=2 once. A tip
                // still due on the same tick as remainSeconds reaching 0 or below is sent as 2,
                // and the thread then returns without sending 3.
                int remainSeconds=this.remainTime-totalUsedSecond;
                m.arg1 = this.remainTime;
                m.arg2 = totalUsedSecond;
                //通知进度
                if(!minutes2Tiped && remainSeconds<=120) {
                    minutes2Tiped=true;
                    m.what = 2;
                }else if(!seconds20Tiped && remainSeconds<=20) {
                    seconds20Tiped=true;
                    m.what = 2;
                }else if(remainSeconds<=0){
                    m.what = 3;
                }
                else {
                    m.what = 1;
                }
                handler.sendMessage(m);
                if(remainSeconds<=0){
                    // 播放完成了
                    return;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
