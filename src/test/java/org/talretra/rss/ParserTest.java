/*
 * Runs Parser.main on a feed file and compares what it prints with the toString of the parsed
 * channel and its items, for one RSS 2 and one RSS 1 feed.
 */
package org.talretra.rss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ParserTest {
    
    /**
     * System.out is redirected into a buffer and restored in finally, even if main throws.
     * Trimming removes the newline that println adds.
     */
    private String print(String file) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Parser.main(new String[] {"src/test/resources/feeds/" + file});
        } finally {
            System.setOut(out);
        }
        return buffer.toString().trim();
    }
    
    @Test
    void printsAnRss2Channel() throws Exception {
        assertEquals("Channel[title: Talretra: News, items: ["
                + "Item[title: First news, link: http://example.org/news/1, description: The first story.], "
                + "Item[title: Second news, link: http://example.org/news/2, description: The second story.]]]",
                print("news.xml"));
    }
    
    @Test
    void printsAnRss1Channel() throws Exception {
        // The RDF feed must print in exactly the same Channel and Item format as the RSS 2 feed.
        assertEquals("Channel[title: Notes, items: ["
                + "Item[title: First note, link: http://example.org/notes/1, description: A note.], "
                + "Item[title: Second note, link: http://example.org/notes/2, description: Another note.]]]",
                print("rdf.xml"));
    }
}
