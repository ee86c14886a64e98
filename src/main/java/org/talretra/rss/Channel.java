/*
 * Holds one feed as a serializable bean. Its toString shows the title and the items, but not
 * lastModified, and ParserTest compares that text exactly.
 */
package org.talretra.rss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel.
 *
 * A feed's title, its items and the Last-Modified date it was fetched with.
 */
public class Channel implements Serializable {
    
    static final long serialVersionUID = -1L;
    
    private String title;
    private String lastModified;
    /**
     * There is no setter, and getItems returns this same list, so callers add items to it in
     * place. A new channel starts with an empty list rather than null.
     */
    private List items = new ArrayList();
    
    public String toString() {
        return "Channel[title: " + title + ", items: " + items + "]";
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getLastModified() {
        return lastModified;
    }
    
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
    
    public List getItems() {
        return items;
    }
}
