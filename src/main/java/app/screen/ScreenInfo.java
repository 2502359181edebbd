/*
 * Holds one configurable screen: its id, title, type string, layout, visibility flag and exactly
 * 18 element slots, with unused slots set to "empty". A screen is built by a constructor, which
 * pads or cuts the given elements to 18, or by parse. parse reads one '|'-separated line in the
 * form serialize writes: title, type, layout, '$'-joined elements, id and visible. Ids starting
 * with '#' are generated here; isBuiltIn reports those screens as not built in, and
 * restoreDefaults leaves them alone.
 */
package app.screen;

import app.util.AppUtils;
import app.util.UnitFormat;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class ScreenInfo {

	String id;
	String type;
	String title;
	String layout;
	String[] elements;
	boolean visible;

	/**
	 * Splits the element list on '$'; for example "map$speed" gives two elements and 16 "empty"
	 * slots.
	 */
	public ScreenInfo(String id, String title, String type, String elements, boolean visible) {
		this.elements = new String[18];

		String[] split = UnitFormat.split(elements, '$');
		this.init(id, title, type, split, visible);
	}

	public ScreenInfo(String id, String title, String type, String[] elements, boolean visible) {
		this.elements = new String[18];

		this.init(id, title, type, elements, visible);
	}

	private void init(String id, String title, String type, String[] elements, boolean visible) {
		if(id == null) {
			// screens created without an id get a random 12-digit hex id marked by '#'
			Random random = new Random();
			StringBuffer buffer = new StringBuffer();
			// toHexString drops leading zeros, so one int gives 1 to 8 digits; the loop appends
			// until there are at least 12, and substring cuts off the excess.
			while(buffer.length() < 12) {
				buffer.append(Integer.toHexString(random.nextInt()));
			}
			this.id = "#" + buffer.toString().substring(0, 12);
		} else {
			this.id = id;
		}
		// '|' separates the fields in serialize, so it is replaced in titles to keep a saved line
		// parseable.
		this.title = title.replace('|', ' ');
		this.type = type;
		this.layout = "";
		this.visible = visible;

		for(int i = 0; i < 18; ++i) {
			// Elements past the 18th are dropped.
			if(i < elements.length) {
				this.elements[i] = elements[i];
			} else {
				this.elements[i] = "empty";
			}
		}

	}

	private ScreenInfo() {
		this.elements = new String[18];
	}

	/**
	 * Builds keys such as "infoButtonUsc_recorder_3", the three-part form that
	 * ScreenRegistry.getElement and setElement split on '_'.
	 */
	public final String infoButtonId(final int n) {
		return "infoButtonUsc_" + id + "_" + n;
	}

	/**
	 * Only ids without '#' are looked up. On a match, elements, type and title are taken from a
	 * freshly built default, while id, layout and visibility stay. If no default has this id,
	 * nothing changes.
	 */
	public final void restoreDefaults() {
		if(!id.startsWith("#")) {
			String key = id;
			List<ScreenInfo> defaults = ScreenJson.defaultScreens();
			Iterator<ScreenInfo> iterator = defaults.iterator();

			ScreenInfo defaultInfo = null;
			while(iterator.hasNext()) {
				ScreenInfo info = iterator.next();
				if(key.equals(info.id)) {
					defaultInfo = info;
					break;
				}
			}

			if(defaultInfo != null) {
				elements = defaultInfo.elements;
				type = defaultInfo.type;
				title = defaultInfo.title;
			}
		}
	}

	public static ScreenInfo parse(final String line) {

		ScreenInfo result = new ScreenInfo();
		final String[] array = UnitFormat.split(line, '|');
		boolean valid = true;

		// A line with fewer than six '|' fields gives null, which the registry skips.
		if(array.length < 6) {
			valid = false;
		} else {
			result.title = array[0];
			result.type = array[1];
			result.layout = array[2];
			final String[] array2 = UnitFormat.split(array[3], '$');
			result.id = array[4];
			// Any value other than exactly "true" makes the screen hidden.
			result.visible = "true".equals(array[5]);
			for (int i = 0; i < 18; ++i) {
				if (i < array2.length) {
					result.elements[i] = array2[i];
				} else {
					result.elements[i] = "empty";
				}
			}
		}
		if (valid) {
			return result;
		}
		return null;
	}

	public final String getId() {
		return id;
	}
	public final String getType() {
		return type;
	}
	public final String getTitle() {
		return title;
	}
	public final boolean isBuiltIn() {
		return !id.startsWith("#");
	}
	public final boolean isVisible() {
		return visible;
	}

	public final boolean isSystemScreen() {
		return id != null && id.length() > 0 && id.startsWith("$");
	}
	/**
	 * Always 18, because every path allocates an 18-slot array or takes one from a default built
	 * the same way.
	 */
	public final int getElementCount() {
		return elements.length;
	}
	public final void setVisible(final boolean visible) {
		this.visible = visible;
	}
	public final void setType(final String type) {
		this.type = type;
	}
	public final void setTitle(final String title) {
		this.title = title.replace('|', ' ');
	}

	public final String serialize() {
		return title.replace('|', ' ') + '|' + type + '|' + layout.replace('|', ' ') + '|' + AppUtils.join(elements, '$') + '|' + id + '|' + visible + '|';
	}

}
