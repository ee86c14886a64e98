/*
 * Polls each feed URL given on the command line, compares the freshly parsed items with those
 * saved from the previous run, and mails every item that was not there before. The constructor
 * takes a lock file, loads the saved map of URL to Channel from the history file, runs pollFeeds
 * over the arguments, then writes the updated map back, so that map is the state every step reads
 * and updates. Settings come from a properties file loaded once in a static initializer. A URL
 * prefixed "BR:" is fetched like any feed, and each of its item descriptions is then polled as a
 * further feed URL.
 */
package org.talretra.rss;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.talretra.util.EmailUtils;
import org.talretra.util.NestedException;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Fetch RSS feeds and email updates.
 *
 * This program fetches a list of RSS feeds and emails any updates. It saves
 * the previous state of the feeds to a file so it won't send any old entries.
 */
public class FetchRss {
    
    FetchRss(String[] args)
            throws Exception
    {
        File lock = new File("fetchrss.lock");
        
        // createNewFile atomically creates the file and returns false if it already exists, so a
        // second run exits here before reading or writing the history file.
        if(!lock.createNewFile()) {
            System.err.println("Another instance is already running.");
            System.exit(1);
        }
        
        // The lock is removed only when the JVM exits normally; if the process is killed, the file
        // stays and later runs exit until it is deleted by hand.
        lock.deleteOnExit();
        
        Map oldChannels = readOldChannels();
        
        pollFeeds(args, oldChannels);
        
        // History is written once, after all feeds are done, so the new state is kept only if the
        // whole run reaches this point.
        writeOldChannels(oldChannels);
    }
    
    private void emailDifferences(Channel old, Channel current)
            throws IOException {
        // A URL seen for the first time has no old channel, so the empty set makes every current
        // item count as new. Membership uses Item.equals, which compares only trimmed title and
        // description.
        Set oldSet = (old == null) ?
                Collections.EMPTY_SET :
                new HashSet(old.getItems());
        
        // Email every item that wasn't in the previous state.
        for(Iterator i = current.getItems().iterator(); i.hasNext();) {
            Item item = (Item) i.next();
            
            if(!oldSet.contains(item)) {
                // The channel title, with some punctuation stripped, becomes the display name of
                // the sender.
                emailItem(item, EmailUtils.formatFriendlyFrom(current.getTitle()));
            }
        }
    }
    
    private void emailItem(Item item, String channelTitle)
        throws IOException
    {
        // Settings are read again and a new Mailer is built for each mailed item.
        Mailer mailer = new Mailer(getProperty("smtp.server")); 
        mailer.send(getProperty("to.address"), getProperty("from.address"), channelTitle + " <" + getProperty("from.address") + ">",
                    item.getTitle(),
                    "<p><a href=\"" + item.getLink() + "\">" +
                    item.getLink() + "</a></p><p>" + item.getDescription() + 
                    "</p>");
    }
    
    public void pollFeeds(String[] urls, Map oldChannels)
            throws IOException, ClassNotFoundException {
        boolean blogRollerFlag = false;
        
        for(int i=0; i<urls.length; i++) {
            // The flag is recomputed for each URL; the "BR:" prefix matches in any letter case,
            // and a null entry gives false.
            blogRollerFlag = urls[i] != null && urls[i].regionMatches(true, 0, "BR:", 0, 3);
            
            try {
                String url = urls[i];
                // History is keyed by the argument as given, including any "BR:" prefix, while the
                // prefix is stripped before fetching.
                Channel old = (Channel) oldChannels.get(url);
                // Only retrieve the feed if it changed since the last fetch.
                UrlLoader.Response r = new UrlLoader().load((!blogRollerFlag) ? 
                                                            url :
                                                            url.substring(3), 
                                                            (old == null) ?
                                                            null :
                                                            old.getLastModified());
                
                if(r != null) {// null means not modified.
                    SAXBuilder builder = new SAXBuilder();
                    // External entities are turned off, so parsing the fetched feed never loads
                    // other files or URLs named in it.
                    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    Document doc = builder.build(new StringReader(r.getBody()));
                    
                    Channel current = new Parser().parse(doc);
                    // Saving the response's Last-Modified value lets the next run send it as
                    // If-Modified-Since; it is null when the server sent no such header.
                    current.setLastModified(r.getLastModified());
                    
                    emailDifferences(old, current);
                    // If sending a mail throws, this put is skipped and the stored state for this
                    // URL stays as it was.
                    oldChannels.put(url, current); // Overwrite with the new items.
                    
                    if(blogRollerFlag) {
                        int counter = 0;
                        // Each item's description is taken as a feed URL, and the recursive call
                        // shares the same map, so those feeds are saved with the rest.
                        String[] blogLinks = new String[current.getItems().size()];
                        
                        for(Iterator y = current.getItems().iterator(); y.hasNext();) {
                            Item item = (Item) y.next();
                            blogLinks[counter] = item.getDescription();
                            counter++;
                        }
                        
                        pollFeeds(blogLinks, oldChannels);
                    }
                }
            } catch(Exception e) {
                // A failure for one URL is logged and the loop goes on to the next one.
                System.err.println("ERROR. URL: " + urls[i]);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A missing history file, or one that holds null, yields an empty map, so every feed is
     * treated as new.
     */
    private Map readOldChannels() throws IOException, ClassNotFoundException {
        Map oldChannels = null;
        
        File channelsFile = getHistoryFile();
        
        if(channelsFile.exists()) {
            ObjectInputStream oIn = new ObjectInputStream(new FileInputStream(channelsFile));
            oldChannels = (Map) oIn.readObject();
            oIn.close();
        }
        
        if (null == oldChannels) {
            oldChannels = new HashMap();
        }
        
        return oldChannels;
    }
    
    /**
     * The whole history file is overwritten with the current map.
     */
    private void writeOldChannels(Map oldChannels) throws IOException {
        File channelsFile = getHistoryFile();
        ObjectOutputStream oOut = new ObjectOutputStream(new FileOutputStream(channelsFile));
        oOut.writeObject(oldChannels);
        oOut.flush();
        oOut.close();
    }
    
    private File getHistoryFile() {
        return new File(getProperty("history.file"));
    }
    
    /* Configuration */
    
    private static final Properties properties = new Properties();
    
    static {
        try {
            properties.load(new FileInputStream("./fetchrss.properties"));
        } catch(Exception e) {
            throw NestedException.wrap(e);
        }
    }
    
    /**
     * Returns null for a key that is not in the properties file.
     */
    static String getProperty(String key) {
        return properties.getProperty(key);
    }
    
    /* main() */
    
    public static void main(String[] args)
            throws Exception {
        new FetchRss(args);
    }
}
