package xmlutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.junit.Test;

import xml.XmlElement;

public class SettingsXmlTest
{
    @Test
    public void settingsFileIsWrittenAndReadBack() throws IOException
    {
        XmlElement root = new XmlElement();
        root.setTagName("configuration");
        SettingsXml.addSetting(root, "textLanguage", "EN");
        SettingsXml.addSetting(root, "autoConnectGPS", "true");
        SettingsXml.addSetting(root, "wheelCircumference", "2220");
        SettingsXml.addSetting(root, "maxAcceptedDOP", "12.5");
        SettingsXml.addSetting(root, "startDate", "1700000000000");
        SettingsXml.addSetting(root, "duration", "-12");
        SettingsXml.addSetting(root, "notes", "a < b & \"c\" 'd' \u00e4");
        SettingsXml.addSetting(root, "liveTrackingURL", "");
        File file = File.createTempFile("configuration", ".xml");
        file.deleteOnExit();
        SettingsXml.writeXml(root, file.getPath());

        XmlElement read = new XmlElement();
        FileReader reader = new FileReader(file);
        read.parse(reader);
        reader.close();
        assertEquals("configuration", read.getName());
        Map settings = read.getAttributes();
        assertEquals("EN", SettingsXml.getString(settings, "textLanguage"));
        assertTrue(SettingsXml.getBoolean(settings, "autoConnectGPS"));
        assertEquals(2220, SettingsXml.getInt(settings, "wheelCircumference"));
        assertEquals(12.5, SettingsXml.getDouble(settings, "maxAcceptedDOP"), 0);
        assertEquals(1700000000000L, SettingsXml.getLong(settings, "startDate"));
        assertEquals(-12, SettingsXml.getShort(settings, "duration"));
        assertEquals("a < b & \"c\" 'd' \u00e4", SettingsXml.getString(settings, "notes"));
        // An empty value is written as an empty element and reads back as no text.
        assertNull(SettingsXml.getString(settings, "liveTrackingURL"));
        // Absent settings give the getters' defaults.
        assertNull(SettingsXml.getString(settings, "skin"));
        assertFalse(SettingsXml.getBoolean(settings, "skin"));
        assertEquals(0, SettingsXml.getInt(settings, "skin"));
    }

    @Test
    public void downloadedDocumentsParseWithMarkupAttributesAndEntities() throws IOException
    {
        XmlElement doc = new XmlElement();
        doc.parse(new StringReader("<?xml version=\"1.0\"?>\n<!DOCTYPE kml [<!ENTITY x \"y\">]>\n"
                + "<!-- list --><geonames total='2'>\n"
                + "  <entry><title>Caf&#233; &amp; Bar</title><lat>48.1</lat><summary><![CDATA[a <b> c]]></summary></entry>\n"
                + "  <location cityName=\"Ulm\" countryName=\"Germany\"/>\n"
                + "</geonames>"));
        assertEquals(2, doc.getChildren().size());
        Map entry = ((XmlElement) doc.getChildren().get(0)).getAttributes();
        assertEquals("Caf\u00e9 & Bar", SettingsXml.getString(entry, "title"));
        assertEquals(48.1, SettingsXml.getDouble(entry, "lat"), 0);
        assertEquals("a <b> c", SettingsXml.getString(entry, "summary"));
        assertEquals("Ulm", doc.child("location").attribute("cityName"));
        assertNull(doc.child("tracks"));
    }

    @Test
    public void malformedDocumentsThrow()
    {
        String[] bad = { "", "<a><b></a>", "<a x=1/>", "<a>&unknown;</a>", "<a>" };
        for (String text : bad) {
            try {
                new XmlElement().parse(new StringReader(text));
                fail("parsed: " + text);
            } catch (IOException expected) {
            }
        }
    }
}
