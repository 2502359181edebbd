/*
 * Parses a document with an XML declaration, a DOCTYPE with an internal entity, a comment,
 * character and entity references, CDATA and a self-closing element, then reads values through
 * SettingsXml. A second test feeds malformed texts that must each make parse throw IOException.
 */
package xmlutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.junit.Test;

import xml.XmlElement;

public class SettingsXmlTest
{
    @Test
    public void downloadedDocumentsParseWithMarkupAttributesAndEntities() throws IOException
    {
        XmlElement doc = new XmlElement();
        doc.parse(new StringReader("<?xml version=\"1.0\"?>\n<!DOCTYPE kml [<!ENTITY x \"y\">]>\n"
                + "<!-- list --><geonames total='2'>\n"
                + "  <entry><title>Caf&#233; &amp; Bar</title><lat>48.1</lat><summary><![CDATA[a <b> c]]></summary></entry>\n"
                + "  <location cityName=\"Ulm\" countryName=\"Germany\"/>\n"
                + "</geonames>"));
        // The two children are entry and location; the declaration, DOCTYPE and comment add none.
        assertEquals(2, doc.getChildren().size());
        // The texts of entry's child elements are looked up as entries of this map.
        Map entry = ((XmlElement) doc.getChildren().get(0)).getAttributes();
        // &#233; is the decimal reference for é, and &amp; stands for &.
        assertEquals("Caf\u00e9 & Bar", SettingsXml.getString(entry, "title"));
        assertEquals(48.1, SettingsXml.getDouble(entry, "lat"), 0);
        // CDATA content is kept as written, tags included.
        assertEquals("a <b> c", SettingsXml.getString(entry, "summary"));
        assertEquals("Ulm", doc.child("location").attribute("cityName"));
        // child returns null when no child has that name.
        assertNull(doc.child("tracks"));
    }

    @Test
    public void malformedDocumentsThrow()
    {
        // Empty input, a mismatched end tag, an unquoted attribute value, an undeclared entity and
        // an unclosed element.
        String[] bad = { "", "<a><b></a>", "<a x=1/>", "<a>&unknown;</a>", "<a>" };
        for (String text : bad) {
            try {
                new XmlElement().parse(new StringReader(text));
                // Reached only if parse returned normally.
                fail("parsed: " + text);
            } catch (IOException expected) {
            }
        }
    }
}
