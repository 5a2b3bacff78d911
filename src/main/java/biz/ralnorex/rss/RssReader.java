/*
 * Fetches a feed URL and parses it into an RssFeed with a streaming, namespace-aware SAX parser.
 * read opens the stream and gives a FeedHandler the empty feed to fill. It closes the stream
 * whether or not the parse succeeds, and it wraps parser setup failures in SAXException, so
 * callers handle only SAXException and IOException. The handler keeps the entry being built and
 * the text of the current element: each start tag clears the text and each end tag reads it. One
 * bad date aborts the whole parse.
 */
package biz.ralnorex.rss;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an Atom or an RSS 2.0 feed. Atom: entry, title, link href (the alternate one), published
 * or else updated, content or else summary. RSS 2.0: item, title, link, pubDate (RFC 822),
 * content:encoded or else description.
 */
public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {
        RssFeed feed = new RssFeed();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness, localName can be empty and uri is not filled in. The switch
        // and the content and encoded namespace checks depend on both.
        factory.setNamespaceAware(true);
        // The stream is opened before the try, so a failed openStream leaves nothing to close.
        InputStream in = url.openStream();
        try {
            factory.newSAXParser().parse(new InputSource(in), new FeedHandler(feed));
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            in.close();
        }
        return feed;
    }

    private static class FeedHandler extends DefaultHandler {

        private static final String ATOM_NS = "http://www.w3.org/2005/Atom";
        private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";

        private final RssFeed feed;
        /**
         * SAX may deliver one element's text in several characters calls, so the pieces are
         * collected here.
         */
        private final StringBuilder text = new StringBuilder();
        /**
         * Null outside an entry, so feed-level title and link elements are skipped by both
         * handlers.
         */
        private RssItem item;
        // the preferred fields, once seen, are not replaced by their fallbacks
        private boolean hasPublished;
        private boolean hasFullContent;

        FeedHandler(RssFeed feed) {
            this.feed = feed;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            text.setLength(0);
            // Each new entry resets both flags, so fallbacks work again for every entry.
            if (localName.equals("entry") || localName.equals("item")) {
                item = new RssItem();
                hasPublished = false;
                hasFullContent = false;
            } else if (item != null && localName.equals("link") && attributes.getValue("href") != null) {
                String rel = attributes.getValue("rel");
                if (rel == null || rel.equals("alternate")) {
                    item.setLink(attributes.getValue("href"));
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Elements outside any entry, such as the feed's own title, are ignored.
            if (item == null) {
                return;
            }
            String value = text.toString().trim();
            switch (localName) {
                case "entry":
                case "item":
                    feed.getRssItems().add(item);
                    item = null;
                    break;
                case "title":
                    item.setTitle(value);
                    break;
                case "link":
                    // An Atom link already has its href set and its text is empty, so only an RSS
                    // link, whose URL is its text, sets the value here.
                    if (item.getLink() == null && !value.isEmpty()) {
                        item.setLink(value);
                    }
                    break;
                case "published":
                    item.setPubDate(parseAtomDate(value));
                    hasPublished = true;
                    break;
                case "updated":
                    if (!hasPublished) {
                        item.setPubDate(parseAtomDate(value));
                    }
                    break;
                case "pubDate":
                    // Locale.US lets English day and month names parse on a device with any
                    // locale, for example "Wed, 01 May 2024 09:30:00 +0000".
                    item.setPubDate(parse(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US), value));
                    break;
                case "content":
                    // not media:content, which some RSS items carry
                    if (ATOM_NS.equals(uri)) {
                        item.setContent(value);
                        hasFullContent = true;
                    }
                    break;
                case "encoded":
                    if (CONTENT_NS.equals(uri)) {
                        item.setContent(value);
                        hasFullContent = true;
                    }
                    break;
                case "summary":
                case "description":
                    // A summary or description that comes after content or encoded does not
                    // overwrite the fuller text. One that comes first is later replaced by it.
                    if (!hasFullContent) {
                        item.setContent(value);
                    }
                    break;
            }
            // Clears the text so that the text of a closed child is not added to its parent's
            // text.
            text.setLength(0);
        }

        // RFC 3339, e.g. 2024-05-01T09:30:00Z or 2024-05-01T09:30:00.250+09:00; fractions of a
        // second are dropped
        private static Date parseAtomDate(String value) throws SAXException {
            // XXX accepts both Z and offsets such as +09:00. replaceFirst removes only the first
            // dot followed by digits, which is the fraction of a second.
            return parse(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US),
                    value.replaceFirst("\\.\\d+", ""));
        }

        private static Date parse(SimpleDateFormat format, String value) throws SAXException {
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // Throwing a SAXException stops the parser, so read returns no feed at all, not a
                // partial one.
                throw new SAXException("Bad date: " + value, e);
            }
        }
    }
}
