package org.talretra.rss;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;

/**
 * Sends mail.
 *
 * Simple class to send emails in HTML format.
 */
public class Mailer {
    
    private String smtpServer;
    /**
     * Per instance; SimpleDateFormat is not thread-safe, so one Mailer must not format from
     * several threads at once.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
    
    /* Constructors */
    
    public Mailer(String smtpServer) {
        this.smtpServer = smtpServer;
    }
    
    /**
     * Send a mail message.
     *
     * @param to The e-mail address of the recipient.
     * @param from The e-mail address of the sender.
     * @param friendlyFrom The "friendly from" for display in mail clients.
     * @param subject The e-mail's subject.
     * @param message The e-mail's HTML-capable body.
     * @exception java.io.IOException if anything's wrong.
     */
    public void send(String to, String from, String friendlyFrom, 
                     String subject, String message)
            throws IOException {
        SMTPClient client = new SMTPClient();
        
        // Connects before the try, so a failed connect has nothing to disconnect.
        client.connect(smtpServer);
        
        try {
            // This is the server's greeting reply; anything other than 2xx aborts the send.
            int reply = client.getReplyCode();
            
            if (!SMTPReply.isPositiveCompletion(reply)) {
                throw new IOException("Bad reply from SMTP server: " + reply);
            }
            
            // The envelope sender is the plain from address; the header From gets friendlyFrom.
            if (!client.sendSimpleMessage(from, to, composeMessage(to, friendlyFrom, subject, message))) {
                throw new IOException("SMTP server refused the message: " + client.getReplyString().trim());
            }
        } finally {
            client.disconnect();
        }
    }
    
    /**
     * The body is written twice, as text/plain and as text/html, so the plain part holds raw HTML.
     * Each part starts with a line of "--" plus the boundary, and the last line adds a trailing
     * "--".
     */
    String composeMessage(String to, String from, String subject, String message) {
        StringBuffer buffer = new StringBuffer();
        Date now = new Date();
        
        buffer.append("To: " + headerValue(to) + "\n");
        buffer.append("From: " + headerValue(from) + "\n");
        buffer.append("Date: " + dateFormat.format(now) + "\n");
        buffer.append("Subject: " + headerValue(subject) + "\n");
        buffer.append("MIME-Version: 1.0\n");
        buffer.append("Content-Type: multipart/alternative; boundary=\"----_=_NextPart_001_01C2BB1C.BEA819A2\"\n\n");
        buffer.append("------_=_NextPart_001_01C2BB1C.BEA819A2\n");
        buffer.append("Content-Type: text/plain; charset=\"iso-8859-1\"\n\n");
        buffer.append(message);
        buffer.append("\n\n");
        buffer.append("------_=_NextPart_001_01C2BB1C.BEA819A2\n");
        buffer.append("Content-Type: text/html; charset=\"iso-8859-1\"\n\n");
        buffer.append(message);
        buffer.append("\n\n");
        buffer.append("------_=_NextPart_001_01C2BB1C.BEA819A2--");
        buffer.append("\n\n");
        
        return buffer.toString();
    }
    
    private static String headerValue(String value) {
        // Runs of CR or LF become one space, so a value cannot start a new header line. Null stays
        // null and is appended as "null".
        return (value == null) ? null : value.replaceAll("[\\r\\n]+", " ");
    }
}
