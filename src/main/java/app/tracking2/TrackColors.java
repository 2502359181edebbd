/*
 * Maps colour ids 1 to 7 to lowercase English names and back, and appends a translated line to a
 * builder.
 */
package app.tracking2;

import i18n.Translations;

public final class TrackColors
{
  /**
   * Appends the translated line for the id, then the separator, to sb, which stays modified, and
   * returns the builder's whole contents.
   */
  public static String appendColorName(int colorId, StringBuilder sb, String separator)
  {
    return sb .append(Translations.getLine(colorId)) .append(separator) .toString();
  }


  /**
   * Ids outside 1 to 7 yield the four-letter string "null", not a null reference.
   */
  public static String colorName(int colorId)
  {
    return
      colorId == 1
      ? "white"
      : colorId == 2
      ? "gray"
      : colorId == 3
      ? "black"
      : colorId == 4
      ? "red"
      : colorId == 5
      ? "blue"
      : colorId == 6
      ? "green"
      : colorId == 7
      ? "pink"
      : "null";
  }


  /**
   * The case-sensitive inverse of colorName for its seven names. null throws NullPointerException,
   * and any other name throws IllegalArgumentException.
   */
  public static int colorCode(String name)
  {
    if (name == null)
      throw new NullPointerException("Name is null");

    if (name.equals("white"))
      return 1;
    else if (name.equals("gray"))
      return 2;
    else if (name.equals("black"))
      return 3;
    else if (name.equals("red"))
      return 4;
    else if (name.equals("blue"))
      return 5;
    else if (name.equals("green"))
      return 6;
    else if (name.equals("pink"))
      return 7;
    throw new IllegalArgumentException("No enum constant de.alsanor.framework.rungps.coreuv.components.map.TrackColorsEnum."  +  name);
  }


}
