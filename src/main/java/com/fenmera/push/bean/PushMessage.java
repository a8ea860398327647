/*
 * A plain holder with no logic: getters return exactly what the setters last stored, and every
 * field starts as null, or false for passThrough.
 */
package com.fenmera.push.bean;

/**
 * A push message as the vendor receivers hand it to IPushReceiver: the platform it came from,
 * its title, payload (the message content) and description, and whether it was a pass-through
 * message rather than a notification.
 */
public class PushMessage {
    private String platform;
    private String title;
    /**
     * Stored as given; nothing here parses or checks it, so it may be null or empty.
     */
    private String payload;
    private String description;
    /**
     * A message whose flag is never set counts as a notification.
     */
    private boolean passThrough;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPassThrough() {
        return passThrough;
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }
}
