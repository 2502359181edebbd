package xmlutil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import xml.XmlElement;

/**
 * Contains utility methods for xml settings load / save operations.
 */
public final class SettingsXml
{

	/**
	 * Adds a name value pair to an xml element.
	 *
	 * @param parent The parent xml element.
	 * @param name   The name of the name value pair.
	 * @param value  The value of the name value pair.
	 */
	public static void addSetting(XmlElement parent, String name, String value)
	{
		XmlElement setting = new XmlElement();
		setting.setTagName(name);
		setting.setText(value);
		parent.addChild(setting);
	}

	/**
	 * Gets a boolean setting from a map.
	 *
	 * @param settings The map containing the settings.
	 * @param name     The name of the setting to retrieve.
	 * @return The value of the requested setting.
	 */
	public static boolean getBoolean(Map settings, String name)
	{
		// Every map value must be an XmlElement, otherwise this cast throws ClassCastException;
		// the same holds for the other getters.
		XmlElement setting = (XmlElement) settings.get(name);
		if (setting == null)
			return false;
		// parseBoolean never throws: only "true", ignoring case, gives true, so "yes" or "1" read
		// as false.
		return Boolean.parseBoolean(setting.getValue());
	}

	/**
	 * Gets a double setting from a map.
	 *
	 * @param settings The map containing the settings.
	 * @param name     The name of the setting to retrieve.
	 * @return The value of the requested setting.
	 */
	public static double getDouble(Map settings, String name)
	{
		XmlElement setting = (XmlElement) settings.get(name);
		// A missing setting yields 0, which cannot be told apart from a stored 0.
		if (setting == null)
			return 0;
		return Double.parseDouble(setting.getValue());
	}

	/**
	 * Gets an integer setting from a map.
	 *
	 * @param settings The map containing the settings.
	 * @param name     The name of the setting to retrieve.
	 * @return The value of the requested setting.
	 */
	public static int getInt(Map settings, String name)
	{
		XmlElement setting = (XmlElement) settings.get(name);
		// A present value that does not parse throws NumberFormatException, e.g. "1.5" here.
		if (setting == null)
			return 0;
		return Integer.parseInt(setting.getValue());
	}

	/**
	 * Gets a long integer setting from a map.
	 *
	 * @param settings The map containing the settings.
	 * @param name     The name of the setting to retrieve.
	 * @return The value of the requested setting.
	 */
	public static long getLong(Map settings, String name)
	{
		XmlElement setting = (XmlElement) settings.get(name);
		if (setting == null)
			return 0;
		return Long.parseLong(setting.getValue());
	}

	/**
	 * Gets a short integer setting from a map.
	 *
	 * @param settings The map containing the settings.
	 * @param name     The name of the setting to retrieve.
	 * @return The value of the requested setting.
	 */
	public static short getShort(Map settings, String name)
	{
		XmlElement setting = (XmlElement) settings.get(name);
		if (setting == null)
			return 0;
		// Values outside -32768 to 32767, such as "40000", throw NumberFormatException.
		return Short.parseShort(setting.getValue());
	}

	/**
	 * Gets a string setting from a map.
	 *
	 * @param settings The map containing the settings.
	 * @param name     The name of the setting to retrieve.
	 * @return The value of the requested setting.
	 */
	public static String getString(Map settings, String name)
	{
		XmlElement setting = (XmlElement) settings.get(name);
		// Null here means the setting is absent.
		if (setting == null)
			return null;
		return setting.getValue();
	}

	/**
	 * Writes an xml element to a file.
	 * @param rootElement The root xml element.
	 * @param path Path of the file.
	 *
	 * @throws IOException Thrown when the file cannot be written.
	 */
	public static void writeXml(XmlElement rootElement, String path) throws IOException
	{
		String data = rootElement.toString();
        FileOutputStream fos = new FileOutputStream(path);
        final PrintWriter pw = new PrintWriter(fos);
        // PrintWriter does not throw on write errors, so its error state is checked after closing.
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
        pw.println(data);
        // Closing the writer flushes its buffer; the text reaches the file only here.
        pw.close();
        if (pw.checkError())
            throw new IOException("Failed to write " + path);
        fos.close();
	}

	/**
	 * Always throws a NullPointerException.
	 */
	public void fail() {
        throw null;
    }
}
