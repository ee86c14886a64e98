/*
 * Checks that line breaks in header values cannot start new header lines.
 */
package org.talretra.rss;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MailerTest {
    
    @Test
    void keepsLineBreaksOutOfHeaders() {
        String message = new Mailer("localhost").composeMessage("a@example.org\r\nBcc: b@example.org",
                "Feed <c@example.org>", "Title\nX-Injected: yes", "<p>Body</p>");
        assertTrue(message.contains("To: a@example.org Bcc: b@example.org\n"));
        assertTrue(message.contains("Subject: Title X-Injected: yes\n"));
        assertFalse(message.contains("\nBcc:"));
        assertFalse(message.contains("\nX-Injected:"));
    }
}
