/*
 * Listens for signal-strength changes and copies them into the static SignalLevel and
 * SignalStrength fields of NetUtils. On API 23 and up the level comes from SignalStrength, and the
 * dBm value is first derived from the GSM asu. On API 29 and up the static CurrentNetType decides
 * whether an LTE RSRP or NR SS-RSRP reading replaces that value. Any exception is logged under tag
 * cytx, and the fields keep whatever was written before it.
 */
package com.fenmera.tools;

import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.util.Log;

import java.util.List;

public class CustomPhoneNetStatListener extends PhoneStateListener {
    //网络模式
    public static String CurrentNetType="";

    @Override
    public void onSignalStrengthChanged(int asu) {
        super.onSignalStrengthChanged(asu);
    }


    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        try
        {
            //获得信号强度值
            super.onSignalStrengthsChanged(signalStrength);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23, SignalLevel keeps its previous value.
                NetUtils.SignalLevel = signalStrength.getLevel();
            }
            // For example, asu 31 gives 31*2-113 = -51 dBm; the unknown value 99 is no reading and
            // leaves the stored value as it was.
            if (signalStrength.getGsmSignalStrength() != 99) {
                NetUtils.SignalStrength = (signalStrength.getGsmSignalStrength()*2)-113;//getGsmSignalStrength（）获得的是asu(0-31,99)，asu * 2 - 113 则转换成dbm
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only "4G" and "5G" change anything; every other value, including the initial
                // empty string, leaves the GSM-derived dBm in place.
                List<CellSignalStrength> cssList = signalStrength.getCellSignalStrengths();
                //不同网络类型获取不同信号
                switch (CurrentNetType) {
                    case "-1":
                        break;
                    case "2G":
                        // 不考虑
                        break;
                    case "3G":
                        // 不考虑
                        break;
                    case "4G":
                        // Each LTE entry overwrites the stored value, so when there are several,
                        // the last one in the list wins.
                        for (int i=0;i<cssList.size();i++) {
                            CellSignalStrength css = cssList.get(i);
                            if(css instanceof CellSignalStrengthLte){
                                CellSignalStrengthLte cssl = (CellSignalStrengthLte)css;	//强制转换为CellSignalStrengthLte才能获取RSRP
                                NetUtils.SignalStrength = cssl.getRsrp(); //最大值-44，最小值-140
                            }
                        }
                        break;
                    case "5G":
                        // As with 4G, the last NR entry in the list decides the stored SS-RSRP.
                        for (int i=0;i<cssList.size();i++) {
                            CellSignalStrength css = cssList.get(i);
                            if(css instanceof CellSignalStrengthNr){
                                CellSignalStrengthNr cssl = (CellSignalStrengthNr)css;	//强制转换为CellSignalStrengthNr才能获取SS-RSRP
                                NetUtils.SignalStrength = cssl.getSsRsrp(); //最大值-44，最小值-140
                            }
                        }
                        break;
                    case "WIFI":
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception e)
        {
            Log.e("cytx","error",e);
        }
    }

}
