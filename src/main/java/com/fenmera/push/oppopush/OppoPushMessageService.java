/*
 * Receives HeyTap push data messages and hands each one unchanged to the SDK base service's own
 * handling.
 */
package com.fenmera.push.oppopush;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class OppoPushMessageService extends DataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context,  message);
    }
}
