/*
 * Receives data messages from the HeyTap push SDK's compatible callback service and passes each
 * one unchanged to the base class.
 */
package com.fenmera.push.oppopush;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OppoCompatiblePushMessageService extends CompatibleDataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context,  message);
    }
}
