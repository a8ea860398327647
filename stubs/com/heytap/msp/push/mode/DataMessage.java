// Stand-in for the OPPO (HeyTap) push SDK's data message: its title and content, as the
// stand-in callback service reads them from the intent.
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String title;
    private final String content;

    public DataMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
