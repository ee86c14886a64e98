/*
 * Strips each of the characters @ : _ / ' , from the text, e.g. "Bob's Blog: News" becomes "Bobs
 * Blog News".
 */
package org.talretra.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailUtils {
    public static String formatFriendlyFrom(String friendlyFrom) {
        Pattern p = Pattern.compile("[@:_\\/',]");
        Matcher m = p.matcher(friendlyFrom);
        
        return m.replaceAll("");
    }
}
