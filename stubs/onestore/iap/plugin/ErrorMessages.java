/*
 * Stand-in for the OneStore payment plug-in's answer: its JSON content (see PaymentPlugin).
 */
package onestore.iap.plugin;

import java.nio.charset.StandardCharsets;

public class ErrorMessages {
    private final String content;

    public ErrorMessages(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content == null ? 0 : content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContent() {
        return content;
    }
}
