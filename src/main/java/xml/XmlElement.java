package xml;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One element of an xml document: a tag name, attributes, child elements and a text value. parse
 * reads a whole document into the element it is called on (the root), toString writes the element
 * and its children back as xml text.
 */
public final class XmlElement
{

	private String name;
	private String value;
	private final Map attributes = new LinkedHashMap();
	private final Vector children = new Vector();

	public XmlElement()
	{
	}

	/**
	 * An element to write: the tag name and its text, or null for none.
	 */
	public XmlElement(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public void setTagName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Sets the text between the start and the end tag.
	 */
	public void setText(String value)
	{
		this.value = value;
	}

	/**
	 * Returns the text between the start and the end tag, without surrounding white space, or null
	 * when there is none.
	 */
	public String getValue()
	{
		return value;
	}

	public void setAttribute(String name, String value)
	{
		attributes.put(name, value);
	}

	/**
	 * Returns the value of an attribute in the start tag, or null.
	 */
	public String attribute(String name)
	{
		return (String) attributes.get(name);
	}

	public void addChild(XmlElement child)
	{
		children.add(child);
	}

	/**
	 * Returns the child elements in document order; an element without children gives an empty
	 * vector.
	 */
	public Vector getChildren()
	{
		return children;
	}

	/**
	 * Returns the first child element with the given name, or null.
	 */
	public XmlElement child(String name)
	{
		for (Iterator it = children.iterator(); it.hasNext();) {
			XmlElement child = (XmlElement) it.next();
			if (name.equals(child.name))
				return child;
		}
		return null;
	}

	/**
	 * Returns the child elements by name (the settings of a settings file); of children with the
	 * same name the last one is in the map.
	 */
	public Map getAttributes()
	{
		Map map = new HashMap();
		for (Iterator it = children.iterator(); it.hasNext();) {
			XmlElement child = (XmlElement) it.next();
			map.put(child.name, child);
		}
		return map;
	}

	/**
	 * Reads an xml document into this element: the root element's name, attributes, text and
	 * children. The xml declaration, comments, processing instructions and the document type are
	 * skipped.
	 *
	 * @throws IOException when the text cannot be read or is not well-formed xml.
	 */
	public void parse(Reader reader) throws IOException
	{
		Parser p = new Parser(reader);
		int c = p.skipToTag();
		if (c < 0)
			throw new IOException("no root element");
		p.readElement(this);
	}

	/**
	 * Writes the element and its children as xml text.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		write(sb, 0);
		return sb.toString();
	}

	private void write(StringBuilder sb, int indent)
	{
		for (int i = 0; i < indent; i++)
			sb.append('\t');
		sb.append('<').append(name);
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			sb.append(' ').append(e.getKey()).append("=\"");
			escape(sb, String.valueOf(e.getValue()));
			sb.append('"');
		}
		if (children.isEmpty() && (value == null || value.length() == 0)) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (value != null)
			escape(sb, value);
		if (!children.isEmpty()) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				sb.append('\n');
				((XmlElement) it.next()).write(sb, indent + 1);
			}
			sb.append('\n');
			for (int i = 0; i < indent; i++)
				sb.append('\t');
		}
		sb.append("</").append(name).append('>');
	}

	private static void escape(StringBuilder sb, String s)
	{
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
	}

	/**
	 * Reads the text one character at a time; the line number goes into error messages.
	 */
	private static final class Parser
	{
		private final Reader in;
		private int pushedBack = -2;
		private int line = 1;

		Parser(Reader in)
		{
			this.in = in;
		}

		private int read() throws IOException
		{
			int c;
			if (pushedBack != -2) {
				c = pushedBack;
				pushedBack = -2;
			} else {
				c = in.read();
				if (c == '\n')
					line++;
			}
			return c;
		}

		private int readChecked() throws IOException
		{
			int c = read();
			if (c < 0)
				throw error("unexpected end of document");
			return c;
		}

		private IOException error(String message)
		{
			return new IOException(message + " in line " + line);
		}

		/**
		 * Skips everything before the root element; returns the first character of its name, or
		 * -1 at the end of the text.
		 */
		int skipToTag() throws IOException
		{
			for (;;) {
				int c = read();
				if (c < 0)
					return -1;
				if (c != '<')
					continue;
				c = readChecked();
				if (c == '?' || c == '!') {
					skipMarkup(c);
					continue;
				}
				pushedBack = c;
				return c;
			}
		}

		/**
		 * Skips a comment, a processing instruction or a declaration whose first character after
		 * '<' has been read.
		 */
		private void skipMarkup(int first) throws IOException
		{
			if (first == '?') {
				skipPast("?>");
				return;
			}
			int c = readChecked();
			if (c == '-') {
				readChecked();
				skipPast("-->");
				return;
			}
			// a declaration such as DOCTYPE, which may hold a bracketed internal subset
			int depth = 0;
			while (c != '>' || depth > 0) {
				if (c == '[')
					depth++;
				else if (c == ']')
					depth--;
				c = readChecked();
			}
		}

		private void skipPast(String end) throws IOException
		{
			int matched = 0;
			while (matched < end.length()) {
				int c = readChecked();
				if (c == end.charAt(matched))
					matched++;
				else
					matched = c == end.charAt(0) ? 1 : 0;
			}
		}

		private String readName() throws IOException
		{
			StringBuilder sb = new StringBuilder();
			for (;;) {
				int c = readChecked();
				if (Character.isWhitespace(c) || c == '>' || c == '/' || c == '=') {
					pushedBack = c;
					break;
				}
				sb.append((char) c);
			}
			if (sb.length() == 0)
				throw error("missing name");
			return sb.toString();
		}

		private int skipWhitespace() throws IOException
		{
			int c = readChecked();
			while (Character.isWhitespace(c))
				c = readChecked();
			return c;
		}

		/**
		 * Reads an element whose '<' has been read into e.
		 */
		void readElement(XmlElement e) throws IOException
		{
			e.name = readName();
			for (;;) {
				int c = skipWhitespace();
				if (c == '/') {
					if (readChecked() != '>')
						throw error("'>' expected after '/'");
					return;
				}
				if (c == '>')
					break;
				pushedBack = c;
				String key = readName();
				if (skipWhitespace() != '=')
					throw error("'=' expected after attribute " + key);
				int quote = skipWhitespace();
				if (quote != '"' && quote != '\'')
					throw error("quoted value expected for attribute " + key);
				StringBuilder val = new StringBuilder();
				for (c = readChecked(); c != quote; c = readChecked()) {
					if (c == '&')
						readEntity(val);
					else
						val.append((char) c);
				}
				e.attributes.put(key, val.toString());
			}
			StringBuilder text = new StringBuilder();
			for (;;) {
				int c = readChecked();
				if (c == '&') {
					readEntity(text);
					continue;
				}
				if (c != '<') {
					text.append((char) c);
					continue;
				}
				c = readChecked();
				if (c == '/') {
					String end = readName();
					if (!end.equals(e.name))
						throw error("</" + e.name + "> expected, found </" + end + ">");
					if (skipWhitespace() != '>')
						throw error("'>' expected");
					break;
				}
				if (c == '!') {
					c = readChecked();
					if (c == '[') {
						// <![CDATA[ ... ]]>: the text is taken as it stands
						for (int i = 0; i < 6; i++)
							readChecked();
						StringBuilder cdata = new StringBuilder();
						while (cdata.length() < 3 || !cdata.substring(cdata.length() - 3).equals("]]>"))
							cdata.append((char) readChecked());
						text.append(cdata, 0, cdata.length() - 3);
						continue;
					}
					pushedBack = c;
					skipMarkup('!');
					continue;
				}
				if (c == '?') {
					skipMarkup(c);
					continue;
				}
				pushedBack = c;
				XmlElement child = new XmlElement();
				readElement(child);
				e.children.add(child);
			}
			String s = text.toString().trim();
			if (s.length() > 0)
				e.value = s;
		}

		/**
		 * Reads an entity reference whose '&' has been read and appends its character.
		 */
		private void readEntity(StringBuilder sb) throws IOException
		{
			StringBuilder ref = new StringBuilder();
			for (int c = readChecked(); c != ';'; c = readChecked()) {
				if (ref.length() > 10)
					throw error("unterminated entity &" + ref);
				ref.append((char) c);
			}
			String r = ref.toString();
			if (r.equals("lt"))
				sb.append('<');
			else if (r.equals("gt"))
				sb.append('>');
			else if (r.equals("amp"))
				sb.append('&');
			else if (r.equals("quot"))
				sb.append('"');
			else if (r.equals("apos"))
				sb.append('\'');
			else if (r.startsWith("#x"))
				sb.appendCodePoint(Integer.parseInt(r.substring(2), 16));
			else if (r.startsWith("#"))
				sb.appendCodePoint(Integer.parseInt(r.substring(1)));
			else
				throw error("unknown entity &" + r + ";");
		}
	}
}
