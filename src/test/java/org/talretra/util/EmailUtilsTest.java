package org.talretra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EmailUtilsTest {
    
    @Test
    void dropsCharactersThatBreakAFriendlyFrom() {
        // Colon, comma, @, slash, apostrophe and underscore are removed. Letters, digits, spaces
        // and dots remain.
        assertEquals("Talretra News by editorexample.orgsnotes",
                EmailUtils.formatFriendlyFrom("Talretra: News, by editor@example.org/'s_notes"));
    }
}
