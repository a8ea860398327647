/*
 * A process-wide singleton owns one PushHandler for its whole life: setPushReceiver writes into
 * that handler's field, and receivers read it back through
 * getInstance().getHandler().getPushReceiver(). Until setPushReceiver has run, getPushReceiver
 * returns null.
 */
package com.fenmera.push;

import com.fenmera.push.base.IPushReceiver;

/**
 * The one place the vendor receivers reach the app: they forward every message to the
 * IPushReceiver held by the handler. The app hands its receiver in with setPushReceiver,
 * before any push message can arrive (e.g. in Application.onCreate).
 */
public class ManufacturersPushHelper {
    private static final ManufacturersPushHelper instance = new ManufacturersPushHelper();
    private final PushHandler handler = new PushHandler();

    public static ManufacturersPushHelper getInstance() {
        return instance;
    }

    public PushHandler getHandler() {
        return handler;
    }

    public void setPushReceiver(IPushReceiver pushReceiver) {
        // A later call replaces the receiver for every holder of the handler, and passing null
        // clears it.
        handler.pushReceiver = pushReceiver;
    }

    /**
     * Holds the app's push receiver.
     */
    public static class PushHandler {
        private IPushReceiver pushReceiver;

        public IPushReceiver getPushReceiver() {
            return pushReceiver;
        }
    }
}
