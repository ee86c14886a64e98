/*
 * Turns a parsed JDOM document into a Channel with a title and a list of items. In RSS 0.9x or 2.0
 * the items are nested in the channel element, while in RSS 1.0 the channel and items are siblings
 * under the root in the RSS 1.0 namespace. Each item keeps its title, link and description.
 */
package org.talretra.rss;

import java.io.FileReader;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Parses a Document.
 *
 * Parses an RSS feed.
 */
public class Parser {

    /**
     * Parses a Document.
     * @return a Channel
     */
    public Channel parse(Document doc) {
        Channel channel = new Channel();
        Element root = doc.getRootElement();
        // The root's namespace is used for child lookups when a plain channel element is found.
        Namespace ns = root.getNamespace();
        Collection items;
        Element channelElement = root.getChild("channel");

        // A missing un-namespaced channel is taken to mean an RSS 1.0 document.
        if (channelElement == null) {
            // RSS 1.0.
            ns = Namespace.getNamespace("http://purl.org/rss/1.0/");
            channelElement = root.getChild("channel", ns);
            items = root.getChildren("item", ns);
        } else {
            items = channelElement.getChildren("item");
        }

        channel.setTitle(channelElement.getChildText("title", ns));

        for (Iterator i = items.iterator(); i.hasNext();) {
            Element element = (Element) i.next();

            Item item = new Item();
            item.setTitle(element.getChildText("title", ns));
            String link = element.getChildText("link", ns);
            // Falls back to guid when an item has no link.
            if (link == null)
                link = element.getChildText("guid", ns);
            item.setLink(link);
            item.setDescription(element.getChildText("description", ns));

            channel.getItems().add(item);
        }

        return channel;
    }

    /**
     * Parses a local file named by the first argument and prints the resulting channel.
     */
    public static void main(String[] args) throws Exception {
        Document doc = new SAXBuilder().build(new FileReader(args[0]));
        Channel channel = new Parser().parse(doc);
        System.out.println(channel);
    }
}
