/*
 * Parses a GPX file into an XmlElement tree and copies its waypoints and its track and route
 * points into the lists below, or builds such a tree from the lists and hands it to SettingsXml to
 * write. The per-point lists (times, elevations, heart rates, powers, lap indices) are only
 * written, never read, and stay null unless their setters are called. Each per-point list is
 * indexed by the position of the point it belongs to, so it must hold at least as many entries as
 * there are points.
 */
package app.gpx;

import app.geo.GeoPoint2;
import config.AppConfig;
import xml.XmlElement;
import xmlutil.SettingsXml;

import java.io.FileReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A GPX file: its name and description, its track or route points (GeoPoint2) and its waypoints
 * (GpxWaypoint). read fills them from a file; write stores the waypoints and the track, the
 * track with the times, elevations, heart rates and powers given for its points and split into
 * segments at the lap indices.
 */
public final class GpxParser {
	/**
	 * Declared on the root as the gpxtpx prefix only when heart rates are set, because only the hr
	 * elements use it.
	 */
	private static final String TRACK_EXTENSION = "http://www.garmin.com/xmlschemas/TrackPointExtension/v1";

	String name;
	String description;
	Vector points = new Vector();
	Vector waypoints = new Vector();
	Vector times;
	Vector elevations;
	ArrayList heartRates;
	ArrayList powers;
	ArrayList lapIndices;

	/**
	 * Reads the file; false when it cannot be read, is not GPX or holds no point at all. Points of all tracks, segments
	 * and routes are read in file order into one list.
	 */
	public final boolean read(String path) {
		XmlElement root = new XmlElement();
		// The reader is closed in the finally block even when parsing throws; any exception while
		// reading or parsing gives false.
		try {
			Reader in = new FileReader(path);
			try {
				root.parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return false;
		}
		if (!"gpx".equals(root.getName()))
			return false;
		// Names come first from metadata, or from the root when there is none; because readNames
		// keeps the first value it finds, route and track names only fill what is still null.
		XmlElement metadata = root.child("metadata");
		readNames(metadata != null ? metadata : root);
		try {
			for (Iterator i = root.getChildren().iterator(); i.hasNext();) {
				XmlElement e = (XmlElement) i.next();
				if ("wpt".equals(e.getName())) {
					GpxWaypoint w = new GpxWaypoint();
					readPoint(e, w.point);
					XmlElement n = e.child("name");
					w.name = n == null ? null : n.getValue();
					waypoints.add(w);
				} else if ("rte".equals(e.getName())) {
					readNames(e);
					readPoints(e, "rtept");
				} else if ("trk".equals(e.getName())) {
					readNames(e);
					for (Iterator s = e.getChildren().iterator(); s.hasNext();) {
						XmlElement seg = (XmlElement) s.next();
						if ("trkseg".equals(seg.getName()))
							readPoints(seg, "trkpt");
					}
				}
			}
		} catch (NumberFormatException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
		// A file with waypoints but no track or route points still counts as read.
		return !points.isEmpty() || !waypoints.isEmpty();
	}

	// takes the first name and description found
	private void readNames(XmlElement e) {
		if (name == null && e.child("name") != null)
			name = e.child("name").getValue();
		if (description == null && e.child("desc") != null)
			description = e.child("desc").getValue();
	}

	private void readPoints(XmlElement parent, String tag) {
		for (Iterator i = parent.getChildren().iterator(); i.hasNext();) {
			XmlElement e = (XmlElement) i.next();
			if (tag.equals(e.getName())) {
				GeoPoint2 p = new GeoPoint2();
				readPoint(e, p);
				points.add(p);
			}
		}
	}

	private static void readPoint(XmlElement e, GeoPoint2 p) {
		p.latitude = Double.parseDouble(e.attribute("lat"));
		p.longitude = Double.parseDouble(e.attribute("lon"));
		XmlElement ele = e.child("ele");
		// The altitude is left unset when there is no ele element or it has no value.
		if (ele != null && ele.getValue() != null)
			p.altitude = Double.parseDouble(ele.getValue());
	}

	/**
	 * Writes the file; returns null, or the error text.
	 */
	public final String write(String path) {
		try {
			SettingsXml.writeXml(build(), path);
			return null;
		} catch (Exception e) {
			// Some exceptions carry no message; toString still gives at least the exception class.
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	private XmlElement build() {
		XmlElement gpx = new XmlElement("gpx", null);
		gpx.setAttribute("version", "1.1");
		gpx.setAttribute("creator", AppConfig.appName);
		gpx.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
		if (heartRates != null)
			gpx.setAttribute("xmlns:gpxtpx", TRACK_EXTENSION);
		if (name != null) {
			XmlElement metadata = new XmlElement("metadata", null);
			metadata.addChild(new XmlElement("name", name));
			gpx.addChild(metadata);
		}
		// Times are Long milliseconds since the epoch, formatted in UTC with a literal Z.
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (Iterator i = waypoints.iterator(); i.hasNext();) {
			GpxWaypoint w = (GpxWaypoint) i.next();
			XmlElement wpt = point("wpt", w.point);
			if (w.name != null)
				wpt.addChild(new XmlElement("name", w.name));
			gpx.addChild(wpt);
		}
		// Without points no trk element is written; a name then appears only in metadata.
		if (points.isEmpty())
			return gpx;
		XmlElement trk = new XmlElement("trk", null);
		if (name != null)
			trk.addChild(new XmlElement("name", name));
		gpx.addChild(trk);
		XmlElement seg = null;
		for (int i = 0; i < points.size(); i++) {
			// The first point opens a segment, and each lap index opens a new one: with 5 points
			// and lapIndices [3], the segments hold points 0 to 2 and 3 to 4.
			if (seg == null || (lapIndices != null && lapIndices.contains(Integer.valueOf(i)))) {
				seg = new XmlElement("trkseg", null);
				trk.addChild(seg);
			}
			XmlElement pt = point("trkpt", (GeoPoint2) points.elementAt(i));
			// A per-point list shorter than points throws here; write catches it and returns the
			// error text.
			if (elevations != null)
				pt.addChild(new XmlElement("ele", String.valueOf(elevations.elementAt(i))));
			if (times != null)
				pt.addChild(new XmlElement("time", iso.format(new Date(((Long) times.elementAt(i)).longValue()))));
			// Power goes straight into extensions, while heart rate is nested in
			// TrackPointExtension.
			if (heartRates != null || powers != null) {
				XmlElement ext = new XmlElement("extensions", null);
				if (powers != null)
					ext.addChild(new XmlElement("power", String.valueOf(powers.get(i))));
				if (heartRates != null) {
					XmlElement tpx = new XmlElement("gpxtpx:TrackPointExtension", null);
					tpx.addChild(new XmlElement("gpxtpx:hr", String.valueOf(heartRates.get(i))));
					ext.addChild(tpx);
				}
				pt.addChild(ext);
			}
			seg.addChild(pt);
		}
		return gpx;
	}

	private static XmlElement point(String tag, GeoPoint2 p) {
		XmlElement e = new XmlElement(tag, null);
		e.setAttribute("lat", String.valueOf(p.latitude));
		e.setAttribute("lon", String.valueOf(p.longitude));
		return e;
	}

	// corner of the box around all points and waypoints: north-west, or south-east
	private GeoPoint2 corner(boolean upperLeft) {
		GeoPoint2 c = new GeoPoint2();
		// Starting values lie beyond every real coordinate, so the first point replaces them; with
		// no points and no waypoints they come back unchanged.
		c.latitude = upperLeft ? -Double.MAX_VALUE : Double.MAX_VALUE;
		c.longitude = upperLeft ? Double.MAX_VALUE : -Double.MAX_VALUE;
		// A copy, so that adding the waypoints does not change the track list.
		Vector all = new Vector(points);
		for (Iterator i = waypoints.iterator(); i.hasNext();)
			all.add(((GpxWaypoint) i.next()).point);
		for (Iterator i = all.iterator(); i.hasNext();) {
			GeoPoint2 p = (GeoPoint2) i.next();
			c.latitude = upperLeft ? Math.max(c.latitude, p.latitude) : Math.min(c.latitude, p.latitude);
			c.longitude = upperLeft ? Math.min(c.longitude, p.longitude) : Math.max(c.longitude, p.longitude);
		}
		return c;
	}

	public final GeoPoint2 getUpperLeft() {
		return corner(true);
	}

	public final GeoPoint2 getLowerRight() {
		return corner(false);
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * The live list is returned, so changes made by the caller show up in later writes.
	 */
	public final Vector getPoints() {
		return points;
	}

	public final Vector getWaypoints() {
		return waypoints;
	}

	public final void setWaypoints(Vector waypoints) {
		this.waypoints = waypoints;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setTrackPoints(Vector points) {
		this.points = points;
	}

	public final void setTimes(Vector times) {
		this.times = times;
	}

	public final void setElevations(Vector elevations) {
		this.elevations = elevations;
	}

	public final void setHeartRates(ArrayList heartRates) {
		this.heartRates = heartRates;
	}

	public final void setPowers(ArrayList powers) {
		this.powers = powers;
	}

	public final void setLapIndices(ArrayList lapIndices) {
		this.lapIndices = lapIndices;
	}
}
