/*
 * Writes feed XML to a temporary file and parses it with RssReader through a file URL. It checks
 * which link, date and body each Atom and RSS 2.0 item takes when several are present. It also
 * checks that malformed XML and an unparsable date both raise SAXException.
 */
package biz.ralnorex.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RssReaderTest {

    /**
     * TemporaryFolder gives each test fresh files and deletes them after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The XML is written as UTF-8 bytes and read back through a file: URL, because RssReader.read
     * takes a URL.
     */
    private List<RssItem> read(String xml) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return RssReader.read(file.toURI().toURL()).getRssItems();
    }

    /**
     * Converts an ISO-8601 instant to epoch milliseconds, the same form that
     * getPubDate().getTime() returns.
     */
    private static long millis(String instant) {
        return Instant.parse(instant).toEpochMilli();
    }

    @Test
    public void atomEntriesTakeAlternateLinkPublishedDateAndContentOverSummary() throws Exception {
        // The first entry has an edit link before the alternate one, both published and updated,
        // and both content and summary. The second entry has a link with no rel, only updated, and
        // only a summary.
        List<RssItem> items = read("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Column</title>"
                + "<entry><title>First</title><link rel=\"edit\" href=\"https://news.example/edit/1\"/>"
                + "<link rel=\"alternate\" href=\"https://news.example/column/1\"/>"
                + "<published>2024-05-01T09:30:00.250+09:00</published><updated>2024-06-01T00:00:00Z</updated>"
                + "<content type=\"html\">&lt;p&gt;&lt;img src=\"https://news.example/a.png\"/&gt;&lt;/p&gt;</content>"
                + "<summary>short</summary></entry>"
                + "<entry><title>Second</title><link href=\"https://news.example/column/2\"/>"
                + "<updated>2024-05-02T00:00:00Z</updated><summary>Only a summary</summary></entry></feed>");
        assertEquals(2, items.size());
        RssItem first = items.get(0);
        assertEquals("First", first.getTitle());
        assertEquals("https://news.example/column/1", first.getLink());
        // 09:30:00.250 at +09:00 is 00:30:00.250 UTC. The expected value has no fraction, so the
        // 250 ms must be dropped. The later updated value is ignored because published is present.
        assertEquals(millis("2024-05-01T00:30:00Z"), first.getPubDate().getTime());
        // The content is HTML-escaped inside the XML, but it comes back as plain markup, and it is
        // taken over the summary.
        assertEquals("<p><img src=\"https://news.example/a.png\"/></p>", first.getContent());
        RssItem second = items.get(1);
        assertEquals("Second", second.getTitle());
        assertEquals("https://news.example/column/2", second.getLink());
        // With no published element, updated supplies the date.
        assertEquals(millis("2024-05-02T00:00:00Z"), second.getPubDate().getTime());
        // With no content element, the summary becomes the content.
        assertEquals("Only a summary", second.getContent());
    }

    @Test
    public void rss2ItemsTakeRfc822DatesAndEncodedContentOverDescription() throws Exception {
        // The dates use the RFC 822 form. The first item has both a description and
        // content:encoded, which wraps its markup in CDATA.
        List<RssItem> items = read("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                + "<channel><title>Partner</title><link>http://partner-a.example/</link>"
                + "<item><title>Bus news</title><link>http://partner-a.example/column/3</link>"
                + "<pubDate>Wed, 01 May 2024 09:30:00 +0900</pubDate><description>short</description>"
                + "<content:encoded><![CDATA[<img src=\"http://partner-a.example/b.jpg\">]]></content:encoded></item>"
                + "<item><title>Plain</title><link>http://partner-a.example/column/4</link>"
                + "<pubDate>Thu, 02 May 2024 00:00:00 GMT</pubDate><description>Text only</description></item>"
                + "</channel></rss>");
        assertEquals(2, items.size());
        assertEquals("Bus news", items.get(0).getTitle());
        assertEquals("http://partner-a.example/column/3", items.get(0).getLink());
        // 09:30:00 at +0900 is 00:30 UTC, the same instant as in the Atom case.
        assertEquals(millis("2024-05-01T00:30:00Z"), items.get(0).getPubDate().getTime());
        // The CDATA text comes back unchanged, and content:encoded is preferred over description.
        assertEquals("<img src=\"http://partner-a.example/b.jpg\">", items.get(0).getContent());
        assertEquals("Plain", items.get(1).getTitle());
        assertEquals(millis("2024-05-02T00:00:00Z"), items.get(1).getPubDate().getTime());
        // With no content:encoded, the description becomes the content.
        assertEquals("Text only", items.get(1).getContent());
    }

    @Test
    public void aBrokenFeedOrDateFailsWithSAXException() throws Exception {
        // The first string stops inside an element, so it is not well-formed XML. The second
        // string is well-formed, but its pubDate is not a date, so a bad date must also surface as
        // SAXException.
        for (String xml : new String[] {"<feed><entry><title>cut",
                "<rss><channel><item><pubDate>yesterday</pubDate></item></channel></rss>"}) {
            try {
                read(xml);
                // Reached only if read returns normally. fail throws AssertionError, which the
                // catch does not swallow because it takes only SAXException.
                fail(xml);
            } catch (SAXException expected) {
            }
        }
    }
}
