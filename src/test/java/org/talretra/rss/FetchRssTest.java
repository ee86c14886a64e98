/*
 * Runs FetchRss end to end, with feed files served by an in-process HTTP server and the mails
 * caught by GreenMail. Before each test the feed bodies are reloaded and the history file is
 * deleted, so every test starts with no seen items. run clears the lock file before each call
 * because one test calls FetchRss several times in the same JVM.
 */
package org.talretra.rss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.user.MessageDeliveryHandler;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs FetchRss against feeds served on 127.0.0.1 and a test mail server on port 25.
 */
class FetchRssTest {
    
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetup.SMTP);
    
    private static HttpServer server;
    private static String base;
    /**
     * Maps a request path such as /news.xml to the feed body. It is shared by all tests, and one
     * test changes it, so loadFeeds rebuilds it before each test.
     */
    private static Map feeds = new HashMap();
    
    @BeforeAll
    static void serveFeeds() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            // Only the path is used to look up the body. An unknown path such as /missing.xml gets
            // a 404 with an empty body.
            String body = (String) feeds.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
            out.close();
        });
        server.start();
    }
    
    @AfterAll
    static void stopFeeds() {
        server.stop(0);
    }
    
    @BeforeEach
    void loadFeeds() throws Exception {
        new File(FetchRss.getProperty("history.file")).delete();
        String[] names = {"news.xml", "rdf.xml", "blogroll.xml"};
        for (int i = 0; i < names.length; i++) {
            String feed = Files.readString(Path.of("src/test/resources/feeds", names[i]));
            // The resource files use a fixed address, which is rewritten to the bound one so that
            // links inside the feeds, such as those in the blogroll, reach this server.
            feeds.put("/" + names[i], feed.replace("http://127.0.0.1:8000", base));
        }
    }
    
    @AfterEach
    void removeState() {
        new File(FetchRss.getProperty("history.file")).delete();
        new File("fetchrss.lock").delete();
    }
    
    private void run(String[] args) throws Exception {
        // Deleting the lock before each call lets several runs happen in one test.
        new File("fetchrss.lock").delete(); // Only removed when the JVM exits.
        new FetchRss(args);
    }
    
    @Test
    void mailsEachNewItemOnce() throws Exception {
        String[] args = {base + "/missing.xml", base + "/news.xml"};
        // The default delivery handler is kept so it can be restored after the refusing one.
        MessageDeliveryHandler deliver = greenMail.getUserManager().getMessageDeliveryHandler();
        // Every delivery throws, so none of the first run's mails arrive.
        greenMail.getUserManager().setMessageDeliveryHandler((message, address) -> {
            throw new MessagingException("Refused.");
        });
        run(args); // Refused mails leave their items unseen.
        greenMail.getUserManager().setMessageDeliveryHandler(deliver);
        run(args);
        MimeMessage[] mails = greenMail.getReceivedMessages();
        // Exactly two mails are expected: the 404 feed adds none, and the refused first run
        // delivered nothing.
        assertEquals(2, mails.length);
        assertEquals("First news", mails[0].getSubject());
        assertEquals("Second news", mails[1].getSubject());
        // The channel title "Talretra: News" reaches the From name without its colon.
        assertEquals("Talretra News <fetchrss@example.org>", mails[1].getHeader("From", null));
        assertEquals("reader@example.org", mails[1].getHeader("To", null));
        assertTrue(GreenMailUtil.getBody(mails[1]).contains("http://example.org/news/2"));
        
        // A third run on the unchanged feed must send nothing, because both items are now in the
        // history.
        run(args);
        assertEquals(2, greenMail.getReceivedMessages().length);
        
        String news = (String) feeds.get("/news.xml");
        // An item without a link is added to news.xml. It is the only new item, so the count goes
        // from 2 to 3.
        feeds.put("/news.xml", news.replace("</channel>",
                "<item><title>Third news</title><description>New.</description></item></channel>"));
        run(args);
        mails = greenMail.getReceivedMessages();
        assertEquals(3, mails.length);
        assertEquals("Third news", mails[2].getSubject());
    }
    
    @Test
    void pollsTheFeedsOfABlogroll() throws Exception {
        // The "BR:" prefix makes FetchRss read the URL as a blogroll and poll the feeds it lists.
        run(new String[] {"BR:" + base + "/blogroll.xml"});
        Set subjects = new HashSet();
        MimeMessage[] mails = greenMail.getReceivedMessages();
        for (int i = 0; i < mails.length; i++) {
            subjects.add(mails[i].getSubject());
        }
        // Subjects are compared as a set, so delivery order does not matter, while the count of
        // six also rules out duplicate mails.
        assertEquals(6, mails.length);
        assertEquals(Set.of("News", "Notes", "First news", "Second news", "First note", "Second note"), subjects);
    }
}
