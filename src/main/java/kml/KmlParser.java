/*
 * Holds one track's name, description, points and metadata: build turns the name and points into a
 * kml element tree, and parse fills the fields from such a tree. Parsing adds to the existing
 * points and data rather than replacing them, so a reused instance accumulates both, while name
 * and description are overwritten only when the document has them.
 */
package kml;

import app.geo.GeoPoint2;
import xml.XmlElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A KML track: build makes the document of a line through the points, parse reads a document
 * back. Reading takes the document's name and description, the points of every LineString in
 * document order, and the Data entries of its ExtendedData ("title", "author", "region",
 * "metadata").
 */
public final class KmlParser {
	String name;
	String description;
	/**
	 * GeoPoint2 elements; setPoints replaces the vector itself, so build and parse then work on
	 * the caller's vector.
	 */
	Vector points = new Vector();
	/**
	 * Keyed by each Data element's name attribute; a later entry with the same name overwrites an
	 * earlier one.
	 */
	final Map data = new HashMap();

	public final void setName(String name) {
		this.name = name;
	}

	public final void setPoints(Vector points) {
		this.points = points;
	}

	/**
	 * The name goes on both Document and Placemark, and is left out of both when unset; each point
	 * is written as longitude,latitude,altitude, points separated by one space, e.g.
	 * "8.5,47.3,410.0 8.6,47.4,412.0".
	 */
	public final XmlElement build() {
		XmlElement kml = new XmlElement("kml", null);
		kml.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
		XmlElement document = new XmlElement("Document", null);
		kml.addChild(document);
		XmlElement placemark = new XmlElement("Placemark", null);
		if (name != null) {
			document.addChild(new XmlElement("name", name));
			placemark.addChild(new XmlElement("name", name));
		}
		document.addChild(placemark);
		XmlElement line = new XmlElement("LineString", null);
		line.addChild(new XmlElement("tessellate", "1"));
		StringBuilder coordinates = new StringBuilder();
		for (Iterator i = points.iterator(); i.hasNext();) {
			GeoPoint2 p = (GeoPoint2) i.next();
			coordinates.append(p.longitude).append(',').append(p.latitude).append(',').append(p.altitude).append(i.hasNext() ? " " : "");
		}
		line.addChild(new XmlElement("coordinates", coordinates.toString()));
		placemark.addChild(line);
		return kml;
	}

	public final void parse(XmlElement root) {
		XmlElement document = root.child("Document");
		// A root without a Document child is read as the document itself, so name and description
		// may sit directly under the root.
		if (document == null)
			document = root;
		if (document.child("name") != null)
			name = document.child("name").getValue();
		if (document.child("description") != null)
			description = document.child("description").getValue();
		// Points and data are collected from the whole tree, not only from the document element.
		read(root);
	}

	// collects the LineString points and the ExtendedData values below e
	private void read(XmlElement e) {
		for (Iterator i = e.getChildren().iterator(); i.hasNext();) {
			XmlElement c = (XmlElement) i.next();
			// coordinates count only as a direct child of a LineString; the text is trimmed and
			// split on whitespace into tuples, then each tuple on commas, altitude being optional.
			if ("coordinates".equals(c.getName()) && "LineString".equals(e.getName()) && c.getValue() != null) {
				String[] tuples = c.getValue().trim().split("\\s+");
				for (int t = 0; t < tuples.length; t++) {
					// A tuple with a single part throws ArrayIndexOutOfBoundsException, and a
					// non-numeric part NumberFormatException.
					String[] v = tuples[t].split(",");
					GeoPoint2 p = new GeoPoint2();
					p.longitude = Double.parseDouble(v[0]);
					p.latitude = Double.parseDouble(v[1]);
					if (v.length > 2)
						p.altitude = Double.parseDouble(v[2]);
					points.add(p);
				}
			} else if ("Data".equals(c.getName()) && c.child("value") != null) {
				// A Data element is not searched further; only its value child's text is stored.
				data.put(c.attribute("name"), c.child("value").getValue());
			} else {
				// Every other element is searched recursively, so nested folders and placemarks
				// are reached.
				read(c);
			}
		}
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	public final Vector getPoints() {
		return points;
	}

	/**
	 * This and the three getters below return null when parse met no Data entry of that name.
	 */
	public final String getTitle() {
		return (String) data.get("title");
	}

	public final String getAuthor() {
		return (String) data.get("author");
	}

	public final String getRegion() {
		return (String) data.get("region");
	}

	public final String getMetadata() {
		return (String) data.get("metadata");
	}
}
