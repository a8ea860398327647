// Stand-in for the Xiaomi push SDK's message: the title, content and description of a
// pass-through or notification message, as the stand-in receiver reads them from the broadcast.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String title;
    private final String content;
    private final String description;

    public MiPushMessage(String title, String content, String description) {
        this.title = title;
        this.content = content;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }
}
