/*
 * Holds one feed entry's title, description and link, and is serialized into the history file as
 * part of each saved channel. Equality and hash use only the title and description, trimmed and
 * with null read as empty, so a changed link or extra whitespace does not make an item look new.
 */
package org.talretra.rss;

import java.io.Serializable;

/**
 * An item.
 */
public class Item implements Serializable {
    
    /**
     * A fixed serial version lets history saved by earlier runs still load while the field layout
     * stays compatible.
     */
    static final long serialVersionUID = -1L;
    
    private String title;
    private String description;
    private String link;
    
    public String toString() {
        return "Item[title: " + title + ", link: " + link +
                ", description: " + description + "]";
    }
    
    public int hashCode() {
        String title = this.title == null ? "" : this.title.trim();
        String description = this.description == null ? "" : this.description.trim();
        
        // For example, title "A" and a null description give 65 * 37 + 0 = 2405.
        return title.hashCode() * 37 + description.hashCode();
    }
    
    public boolean equals(Object o) {
        // Matches hashCode by comparing the same trimmed, null-as-empty title and description.
        Item i = (Item) o;
        
        String title = this.title == null ? "" : this.title.trim();
        String description = this.description == null ? "" : this.description.trim();
        String iTitle = i.title == null ? "" : i.title.trim();
        String iDescription = i.description == null ? "" : i.description.trim();
        
        return title.equals(iTitle) && description.equals(iDescription);
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getLink() {
        return link;
    }
    
    public void setLink(String link) {
        this.link = link;
    }
}
