/*
 * Checks that items are matched by title and description alone, ignoring the link and surrounding
 * whitespace.
 */
package org.talretra.rss;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ItemTest {
    
    private static Item item(String title, String description, String link) {
        Item item = new Item();
        item.setTitle(title);
        item.setDescription(description);
        item.setLink(link);
        return item;
    }
    
    @Test
    void isKnownByTrimmedTitleAndDescription() {
        Set seen = new HashSet();
        seen.add(item("News", "Story.", "http://example.org/1"));
        seen.add(item(null, null, null));
        
        assertTrue(seen.contains(item(" News\n", "Story. ", "http://example.org/other")));
        // "" and " " match the item built from nulls, so null, empty and blank values count as
        // equal.
        assertTrue(seen.contains(item("", " ", null)));
        // Changing only the description, or below only the title, gives a new item even with the
        // same link.
        assertFalse(seen.contains(item("News", "Another story.", "http://example.org/1")));
        assertFalse(seen.contains(item("Other news", "Story.", "http://example.org/1")));
    }
}
