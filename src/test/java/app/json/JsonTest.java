/*
 * Round-trips JSON text through JsonParser and DefaultObjectContainer.writeJSONString. With
 * JsonContainerFactory the parser builds TreeMaps and Lists; with a null factory it builds
 * DefaultObjectContainer objects. A set of malformed inputs must each raise JsonParseException.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import json.JsonParseException;
import json.JsonParser;
import json.container.DefaultObjectContainer;

public class JsonTest
{
    private static Object parse(String text) throws IOException, JsonParseException
    {
        return new JsonParser().parse(new StringReader(text), new JsonContainerFactory());
    }

    private static String write(Object value) throws IOException
    {
        StringWriter out = new StringWriter();
        DefaultObjectContainer.writeJSONString(value, out);
        return out.toString();
    }

    @Test
    public void textIsParsedAndWrittenBack() throws Exception
    {
        // Padding, CRLF, a negative exponent, a literal null, nested empty containers, every
        // escape kind and an integer beyond int range all appear in one document.
        String text = " {\"z\": [1, -2.5e1, true, null, {\"k\": []}],\r\n"
                + "  \"a\": \"q\\\"uote\\\\ \\/ \\u00e4\\n\", \"m\": {}, \"n\": 12345678901} ";
        Object value = parse(text);
        // The factory builds TreeMaps, so keys come back sorted.
        assertTrue(value instanceof TreeMap);
        Map map = (Map) value;
        // 12345678901 does not fit an int, and small integers also come back as Long, as the check
        // of 1 shows.
        assertEquals(Long.valueOf(12345678901L), map.get("n"));
        List list = (List) map.get("z");
        assertEquals(Long.valueOf(1), list.get(0));
        // -2.5e1 has an exponent, so it becomes a Double, -25.0.
        assertEquals(Double.valueOf(-25), list.get(1));
        assertEquals(Boolean.TRUE, list.get(2));
        assertEquals(null, list.get(3));
        assertEquals("q\"uote\\ / \u00e4\n", map.get("a"));
        String written = write(value);
        // The written text has sorted keys and no spaces; \/ comes back as a plain /, ä stays
        // unescaped, the newline is escaped again and -25 is written as -25.0.
        assertEquals("{\"a\":\"q\\\"uote\\\\ / \u00e4\\n\",\"m\":{},\"n\":12345678901,"
                + "\"z\":[1,-25.0,true,null,{\"k\":[]}]}", written);
        assertEquals(value, parse(written));
        // A bare number at the top level is valid and comes back as a Long.
        assertEquals(Long.valueOf(7), parse("7"));
    }

    @Test
    public void defaultContainersParseAndWriteThemselves() throws Exception
    {
        Object value = new JsonParser().parse(new StringReader("{\"id\":\"x1\",\"block\":[false]}"), null);
        DefaultObjectContainer container = (DefaultObjectContainer) value;
        assertEquals("x1", container.get("id"));
        DefaultObjectContainer copy = (DefaultObjectContainer) new JsonParser().parse(
                new StringReader(container.toJSONString()), null);
        assertEquals(container, copy);
    }

    @Test
    public void invalidTextThrows() throws Exception
    {
        // Empty input, an unclosed object, a trailing comma followed by junk, a missing comma, a
        // non-string key, a misspelled literal, an unterminated string, an illegal value character
        // and a stray closing bracket.
        String[] bad = { "", "{\"a\":1", "{\"a\":1,}x", "[1 2] 3", "{1:2}", "[tru]", "\"open", "{\"a\":@}", "]" };
        for (String text : bad) {
            try {
                parse(text);
                // This is reached only when parse returned without throwing.
                fail("parsed: " + text);
            } catch (JsonParseException expected) {
            }
        }
    }
}
