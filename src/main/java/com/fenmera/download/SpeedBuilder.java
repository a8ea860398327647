/*
 * Estimates bytes per second from successive byte totals, using whole-second timestamps. Init
 * resets the baseline, and the baseline drifts forward once it is older than the window given to
 * the constructor.
 */
package com.fenmera.download;

public class SpeedBuilder {
    private long lastSize = -1;
    private long lastTime = 0;
    private int lastDuration = 0;
    public SpeedBuilder(int last){
        lastDuration=last;
    }
    public void Init(){
        lastTime=GetNowTimeInSecond();
        lastSize=-1;
    }
    private long GetNowTimeInSecond(){
        return System.currentTimeMillis()/1000;
    }
    public float GetSpeed(long curRecvedSize) {
        if(curRecvedSize<=0){
            return 0;
        }
        long nowSec = GetNowTimeInSecond();
        if(lastSize == -1){
            if(curRecvedSize<=0){
                return 0;
            }
            lastSize=curRecvedSize;
            lastTime=nowSec;
            return 1;
        }
        long dTime=nowSec - lastTime;
        if(dTime<=0){
            return 1;
        }
        // Long division truncates before the float conversion: 3500 bytes over 3 s gives 1166. A
        // baseline older than the window moves halfway toward now, so after 12 s with a window of
        // 10 it sits 6 s back.
        float speed=(curRecvedSize-lastSize)/dTime;
        if(dTime > lastDuration){
            lastSize=(curRecvedSize+lastSize)/2;
            lastTime=(nowSec+lastTime)/2;
        }
        return speed;
    }
}
