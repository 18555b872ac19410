/*
 * A small stand-in for the org.mcsoxford.rss library (not served by any registry), written for
 * this app. It only has the members the app calls.
 */
package org.mcsoxford.rss;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches an RSS 2.0 feed over HTTP and parses it.
 */
public class RSSReader {

    private static final int TIMEOUT_MS = 10000;

    private HttpURLConnection connection;

    public RSSReader() {
    }

    /** Fetches and parses the feed at uri. A status other than 200 is an error. */
    public RSSFeed load(String uri) throws RSSReaderException {
        try {
            close();
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RSSReaderException("HTTP status " + status + " for " + uri);
            }
            try (InputStream in = connection.getInputStream()) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                return parse(doc);
            }
        } catch (RSSReaderException e) {
            throw e;
        } catch (Exception e) {
            throw new RSSReaderException("Cannot load " + uri, e);
        }
    }

    /** Disconnects the last connection, if any. Safe to call more than once. */
    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    private static RSSFeed parse(Document doc) {
        List<RSSItem> items = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName("item");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element item = (Element) nodes.item(i);
            items.add(new RSSItem(child(item, "title"), child(item, "description"),
                    child(item, "link"), child(item, "pubDate")));
        }
        return new RSSFeed(items);
    }

    /** Trimmed text of the first direct child named name, or null. */
    private static String child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }
}
