package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the web services the app calls: its own servers (www.trail-log.example,
 * www.livetrack.example, www.service.example, www.tracker.example, www.sportsapp.example,
 * www.trailpoint.example, errors.example) and the parts of gpsies.com, openstreetmap.org,
 * outdooractive.com and api.geonames.org that it uses, Fensanex's sign-in and activity upload, and
 * an OSM-type tile server. Started on this machine by the tests, it listens as an HTTP proxy on a free local port:
 * an https call arrives as CONNECT and is answered over TLS with the key of the store named by
 * javax.net.ssl.trustStore (the one the test JVM trusts), a plain http call with its absolute URL.
 * On the same port it is a SOCKS proxy for clients that ignore the HTTP proxy settings (the Apache
 * client of the Fensanex upload): a connection to port 443 is answered over TLS. start() points the
 * JVM's proxy settings at it, so the app's addresses stay as they are. It keeps accounts, live
 * positions, uploaded trainings and GPX tracks, placemarks, training plans, crash reports, Fensanex
 * tokens and activities in memory and answers each call from them.
 */
public final class StandInServer implements Runnable {

    static final double EARTH_RADIUS_M = 6371000;
    static final String KML_URL = "https://www.tracker.example/services/routeKml.jsp?id=";

    /** user name -> password */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** user name -> the training plan (TML) the user keeps in the web account */
    public final Map<String, String> plans = new ConcurrentHashMap<>();
    /** crash reports received, each {title, text} */
    public final List<String[]> crashReports = new CopyOnWriteArrayList<>();
    /** Fensanex access token -> expiry time ms */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** the TCX documents uploaded to Fensanex */
    public final List<String> activities = new CopyOnWriteArrayList<>();
    /** the image of every map tile this tile server serves (it maps one plain area), or null */
    public volatile byte[] tileImage;
    /** the path of each request received, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** user name -> {lat, lng, time ms} of the last live position */
    final Map<String, double[]> positions = new ConcurrentHashMap<>();
    /** user name -> sport of the last live position */
    final Map<String, String> sports = new ConcurrentHashMap<>();
    public final List<Training> trainings = new CopyOnWriteArrayList<>();
    public final List<Track> tracks = new CopyOnWriteArrayList<>();
    public final List<Place> places = new CopyOnWriteArrayList<>();
    /** ids of trainings and tracks */
    final AtomicInteger ids = new AtomicInteger();

    final ServerSocket socket;
    final SSLSocketFactory tls;

    public static final class Training {
        public int id;
        public String user, folder, name;
        public byte[] archive;
    }

    public static final class Track {
        public int id;
        public String name, sport;
        public List<double[]> points = new ArrayList<>();
    }

    public static final class Place {
        public String name, description, url, kind;
        public double lat, lng;
    }

    StandInServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * Starts a server and makes it the JVM's proxy for http, https and plain sockets (SOCKS).
     */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        Thread thread = new Thread(server, "stand-in server");
        thread.setDaemon(true);
        thread.start();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.socket.getLocalPort()));
        }
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(server.socket.getLocalPort()));
        return server;
    }

    public void stop() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            int first = in.read();
            if (first == 5) {
                socks(s, in);
                return;
            }
            String line = (char) first + readLine(in);
            if (line.startsWith("CONNECT ")) {
                readHeaders(in);
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                String host = line.split(" ")[1];
                SSLSocket secure = (SSLSocket) tls.createSocket(s, host.substring(0, host.indexOf(':')), 443, true);
                secure.setUseClientMode(false);
                try (SSLSocket t = secure) {
                    handle(readLine(t.getInputStream()), t.getInputStream(), t.getOutputStream());
                }
            } else {
                handle(line, in, s.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * A SOCKS 5 connection after its first byte: no authentication, one CONNECT to an address
     * (IPv4, name or IPv6) and port; the stream then carries the request, over TLS for port 443.
     */
    void socks(Socket s, InputStream in) throws IOException {
        in.readNBytes(in.read());
        OutputStream out = s.getOutputStream();
        out.write(new byte[] {5, 0});
        byte[] head = in.readNBytes(4);
        in.readNBytes(head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.read());
        int port = (in.read() << 8) | in.read();
        out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        if (port != 443) {
            handle(readLine(in), in, out);
            return;
        }
        SSLSocket secure = (SSLSocket) tls.createSocket(s, "stand-in", port, true);
        secure.setUseClientMode(false);
        try (SSLSocket t = secure) {
            handle(readLine(t.getInputStream()), t.getInputStream(), t.getOutputStream());
        }
    }

    /**
     * Reads one request after its request line and writes the answer.
     */
    void handle(String requestLine, InputStream in, OutputStream out) throws IOException {
        String[] request = requestLine.split(" ");
        Map<String, String> headers = readHeaders(in);
        byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
        for (int n = 0; n < body.length;) {
            int len = in.read(body, n, body.length - n);
            if (len < 0) {
                throw new IOException("request body cut short");
            }
            n += len;
        }
        String target = request[1].replaceFirst("^https?://[^/]*", "");
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        requests.add(path);
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        if (q >= 0) {
            parseForm(target.substring(q + 1), params);
        }
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        } else if (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else {
            files.put("body", body);
        }
        Object answer;
        int status = 200;
        try {
            answer = answer(path, params, files, headers.get("authorization"));
        } catch (RuntimeException e) {
            answer = "ERROR: " + e.getMessage();
        }
        String location = "";
        if (answer == null) {
            status = 404;
            answer = "no such service: " + path;
        } else if (answer instanceof Integer) {
            status = (Integer) answer;
            answer = "refused";
        } else if (answer instanceof URI) {
            status = 302;
            location = "\r\nLocation: " + answer;
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Length: " + bytes.length + location
                + "\r\nContent-Type: " + (answer instanceof byte[] ? (path.endsWith(".png") ? "image/png" : "application/zip") : "text/plain; charset=UTF-8")
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    /**
     * @return the answer's text or bytes, an Integer for a refusing HTTP status, a URI to redirect
     *         to, null for an unknown path
     */
    Object answer(String path, Map<String, String> p, Map<String, byte[]> files, String authorization) throws IOException {
        String user = base64(p.get("usr"));
        boolean authorized = user != null && base64(p.get("pwd")) != null && base64(p.get("pwd")).equals(accounts.get(user));
        long now = System.currentTimeMillis();
        Matcher tile = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(path);
        if (tile.matches()) {
            long size = 1L << Integer.parseInt(tile.group(1));
            return tileImage != null && Long.parseLong(tile.group(2)) < size && Long.parseLong(tile.group(3)) < size ? tileImage : null;
        }
        if (path.endsWith("/oauth2/authenticate")) {
            // the sign-in page of a user who is signed in: straight back with a new token
            String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + ids.incrementAndGet();
            tokens.put(token, now + 3600000);
            return URI.create(p.get("redirect_uri") + "#access_token=" + token + "&token_type=Bearer&expires_in=3600");
        }
        if (path.startsWith("/v1/auth/")) {
            String token = path.substring(9);
            return tokens.getOrDefault(token, 0L) > now ? "{\"token\":\"" + token + "\"}" : (Object) 401;
        }
        if (path.endsWith("/v1/my/activities")) {
            if (tokens.getOrDefault(p.get("access_token"), 0L) <= now) {
                return 401;
            }
            String tcx = new String(files.getOrDefault("body", new byte[0]), StandardCharsets.UTF_8);
            if (!tcx.contains("<Trackpoint>")) {
                return "{\"error\":\"no trackpoints\"}";
            }
            activities.add(tcx);
            return "{\"activityIds\":[" + ids.incrementAndGet() + "]}";
        }
        if (path.endsWith("/registerV1.jsp")) {
            String known = accounts.putIfAbsent(user, base64(p.get("pwd")));
            return "[" + (known == null ? 2 : known.equals(base64(p.get("pwd"))) ? 1 : 0) + "]";
        }
        if (path.endsWith("/checkLoginV1.jsp") || path.endsWith("/checkLogin.do")) {
            return authorized ? "<SUCCESS/>" : "<NOTAUTHENTICATED/>";
        }
        if (path.endsWith("/logError.jsp")) {
            crashReports.add(new String[] {p.get("title"), p.get("text")});
            return "OK";
        }
        if (path.endsWith("/routeV3.jsp")) {
            return user != null && accounts.containsKey(user) ? route(p) : "ERROR: unknown user";
        }
        if (path.endsWith("/geoname/search.jsp")) {
            return searchPlaces(base64(p.get("name")));
        }
        if (path.endsWith("/geoname/findPlaces.jsp")) {
            return placesIn(p.get("BBOX").split(","));
        }
        if (path.endsWith("/getLocation.jsp")) {
            return location(number(p, "lat"), number(p, "lng"));
        }
        if (path.endsWith("/findNearbyWikipedia")) {
            return nearbyArticles(number(p, "lat"), number(p, "lng"), number(p, "radius") * 1000, (int) number(p, "maxRows"));
        }
        if (path.endsWith("/findClosebyRoutes.jsp") || path.endsWith("/api.do") || path.endsWith("/nearby/tour")) {
            return searchTracks(path, p);
        }
        if (path.endsWith("/routeKml.jsp")) {
            return kml(Integer.parseInt(p.get("id")));
        }
        if (path.endsWith("/findUsersV1.jsp")) {
            return findUsers(p, now);
        }
        if (path.endsWith("/uploadTrainingArchiveV3.jsp") || path.endsWith("/upload.do")) {
            byte[] archive = files.containsKey("file") ? files.get("file") : files.get("formFile");
            int id = storeTraining(p.get("file.name") != null ? p.get("file.name") : p.get("formFile.name"), archive);
            return id < 0 ? "ERROR: not authenticated" : (path.endsWith("/upload.do") ? "OK " : "SUCCESS training ") + id;
        }
        if (path.endsWith("/gpx/create")) {
            String[] basic = authorization == null ? null
                    : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            if (basic == null || !basic[1].equals(accounts.get(basic[0]))) {
                return 401;
            }
            String tags = p.getOrDefault("tags", "").trim();
            return String.valueOf(storeTrack(p.get("description"), tags.isEmpty() ? null : tags.split(" ")[0], files.get("file")).id);
        }
        if (path.endsWith("/ping.jsp")) {
            return authorized ? ping(user, p, now) : "<NOTAUTHENTICATED/>";
        }
        if (!authorized && (path.endsWith("/uploadPlacemarkFromAppV1.jsp") || path.endsWith("/getTrainingIdV1.jsp")
                || path.endsWith("/listTrainingsV1.jsp") || path.endsWith("/downloadTrainingArchiveV1.jsp")
                || path.endsWith("/getTrainingPlanV1.jsp"))) {
            return "<NOTAUTHENTICATED/>";
        }
        if (path.endsWith("/uploadPlacemarkFromAppV1.jsp")) {
            Place place = new Place();
            place.name = p.get("title");
            place.description = p.get("description");
            place.url = p.get("url");
            place.kind = p.get("placemarkSubType");
            place.lat = number(p, "lat");
            place.lng = number(p, "lng");
            places.add(place);
            return "<SUCCESS/>";
        }
        if (path.endsWith("/getTrainingIdV1.jsp")) {
            for (Training t : trainings) {
                if (t.user.equals(user) && t.name.equals(p.get("training")) && (t.folder == null || t.folder.equals(p.get("folder")))) {
                    return String.valueOf(t.id);
                }
            }
            return "ERROR: unknown training";
        }
        if (path.endsWith("/listTrainingsV1.jsp")) {
            StringBuilder sb = new StringBuilder();
            for (Training t : trainings) {
                if (t.user.equals(user)) {
                    sb.append(t.id).append(' ').append(t.folder).append('/').append(t.name).append('\n');
                }
            }
            return sb.toString();
        }
        if (path.endsWith("/downloadTrainingArchiveV1.jsp")) {
            for (Training t : trainings) {
                if (t.user.equals(user) && String.valueOf(t.id).equals(p.get("id"))) {
                    return t.archive;
                }
            }
            return "ERROR: unknown training";
        }
        if (path.endsWith("/getTrainingPlanV1.jsp")) {
            return plans.containsKey(user) ? plans.get(user) : "This account holds no training plan.";
        }
        return null;
    }

    /**
     * Keeps the user's position and answers with the athletes who sent theirs in the last hour
     * from within 100 km: a first line "You are near N athletes." for the user, then one
     * "name lat lng time sport" each.
     */
    String ping(String user, Map<String, String> p, long now) {
        double[] me = {number(p, "lat"), number(p, "lng"), now};
        positions.put(user, me);
        sports.put(user, p.getOrDefault("sport", "").replaceFirst("^[+-]", ""));
        StringBuilder others = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, double[]> e : positions.entrySet()) {
            double[] pos = e.getValue();
            if (!e.getKey().equals(user) && now - pos[2] < 3600000 && distance(me[0], me[1], pos[0], pos[1]) < 100000) {
                others.append('\n').append(e.getKey()).append(' ').append(pos[0]).append(' ').append(pos[1]).append(' ')
                        .append((long) pos[2]).append(' ').append(sports.get(e.getKey()));
                count++;
            }
        }
        return "You are near " + count + " athletes." + others;
    }

    /**
     * The athletes whose last position lies in BBOX (west, south, east, north) and is at most
     * maxAgeOfRecordMin old, one "name|lat|lng|time|sport|0" a line.
     */
    String findUsers(Map<String, String> p, long now) {
        String[] box = p.get("BBOX").split(",");
        double maxAge = number(p, "maxAgeOfRecordMin") * 60000;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, double[]> e : positions.entrySet()) {
            double[] pos = e.getValue();
            if (pos[1] >= Double.parseDouble(box[0]) && pos[0] >= Double.parseDouble(box[1]) && pos[1] <= Double.parseDouble(box[2])
                    && pos[0] <= Double.parseDouble(box[3]) && now - pos[2] <= maxAge) {
                sb.append(e.getKey()).append('|').append(pos[0]).append('|').append(pos[1]).append('|').append((long) pos[2])
                        .append('|').append(sports.get(e.getKey())).append("|0\n");
            }
        }
        return sb.toString();
    }

    /**
     * Stores an archive uploaded as "trainingFolder_base64Password.zip". The training.xml in it
     * names the user; the password must be the user's.
     *
     * @return the training's id, -1 for a refused account
     */
    int storeTraining(String fileName, byte[] archive) throws IOException {
        String xml = null;
        byte[] gpx = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                zip.transferTo(content);
                if (entry.getName().endsWith("training.xml")) {
                    xml = content.toString("UTF-8");
                } else if (entry.getName().endsWith(".gpx")) {
                    gpx = content.toByteArray();
                }
            }
        }
        int pos = fileName.lastIndexOf('_');
        String user = xml == null ? null : tag(xml, "userName");
        if (user == null || !base64(fileName.substring(pos + 1, fileName.length() - 4)).equals(accounts.get(user))) {
            return -1;
        }
        Training training = new Training();
        training.user = user;
        training.name = fileName.substring(0, pos);
        training.folder = tag(xml, "trainingMonthDir");
        training.archive = archive;
        for (Training t : trainings) {
            if (t.user.equals(user) && t.name.equals(training.name)) {
                trainings.remove(t);
            }
        }
        training.id = ids.incrementAndGet();
        trainings.add(training);
        if (gpx != null) {
            storeTrack(tag(xml, "name"), tag(xml, "sport"), gpx);
        }
        return training.id;
    }

    Track storeTrack(String name, String sport, byte[] gpx) {
        Track track = new Track();
        track.id = ids.incrementAndGet();
        track.name = name;
        track.sport = sport;
        Matcher m = Pattern.compile("<trkpt\\b[^>]*>").matcher(new String(gpx, StandardCharsets.UTF_8));
        while (m.find()) {
            track.points.add(new double[] {Double.parseDouble(attribute(m.group(), "lat")), Double.parseDouble(attribute(m.group(), "lon"))});
        }
        tracks.add(track);
        return track;
    }

    /**
     * Tracks whose start lies within the search radius (perimeter in km, radius in m, else 100 km)
     * of lat/lng (or lat/lon, or location), of the sport asked for if the track has one, nearest
     * first. The root element is gpsies for gpsies.com, trackList otherwise.
     */
    String searchTracks(String path, Map<String, String> p) {
        String[] location = p.containsKey("location") ? p.get("location").split(",") : null;
        double lat = location != null ? Double.parseDouble(location[0]) : number(p, "lat");
        double lng = location != null ? Double.parseDouble(location[1]) : p.containsKey("lng") ? number(p, "lng") : number(p, "lon");
        String sport = p.containsKey("sport") ? p.get("sport") : p.get("trackTypes");
        double radius = p.containsKey("perimeter") ? number(p, "perimeter") * 1000 : p.containsKey("radius") ? number(p, "radius") : 100000;
        int max = p.containsKey("limit") ? (int) number(p, "limit") : p.containsKey("max") ? (int) number(p, "max") : 100;
        List<Track> found = new ArrayList<>();
        for (Track t : tracks) {
            if (!t.points.isEmpty() && (sport == null || t.sport == null || t.sport.equalsIgnoreCase(sport))
                    && distance(lat, lng, t.points.get(0)[0], t.points.get(0)[1]) <= radius) {
                found.add(t);
            }
        }
        found.sort((a, b) -> Double.compare(distance(lat, lng, a.points.get(0)[0], a.points.get(0)[1]),
                distance(lat, lng, b.points.get(0)[0], b.points.get(0)[1])));
        String root = path.endsWith("/api.do") ? "gpsies" : "trackList";
        StringBuilder sb = new StringBuilder("<" + root + "><tracks>");
        for (Track t : found.subList(0, Math.min(max, found.size()))) {
            double length = 0;
            for (int i = 1; i < t.points.size(); i++) {
                length += distance(t.points.get(i - 1)[0], t.points.get(i - 1)[1], t.points.get(i)[0], t.points.get(i)[1]);
            }
            sb.append("<track>").append(element("title", t.name)).append(element("description", t.sport))
                    .append(element("downloadLink", KML_URL + t.id)).append(element("startPointLat", t.points.get(0)[0]))
                    .append(element("startPointLon", t.points.get(0)[1])).append(element("trackLengthM", length)).append("</track>");
        }
        return sb.append("</tracks></").append(root).append('>').toString();
    }

    Object kml(int id) {
        for (Track t : tracks) {
            if (t.id == id) {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>")
                        .append(element("name", t.name)).append("<Placemark>").append(element("name", t.name)).append("<LineString><coordinates>");
                for (double[] point : t.points) {
                    sb.append(point[1]).append(',').append(point[0]).append(",0 ");
                }
                return sb.append("</coordinates></LineString></Placemark></Document></kml>").toString();
            }
        }
        return null;
    }

    /**
     * The placemarks whose name holds the text, as geonames answers a name search.
     */
    String searchPlaces(String text) {
        StringBuilder sb = new StringBuilder("<geonames>");
        for (Place place : places) {
            if (place.name != null && text != null && place.name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                sb.append("<geoname>").append(element("name", place.name)).append(element("countryName", place.description))
                        .append(element("lat", place.lat)).append(element("lng", place.lng)).append("</geoname>");
            }
        }
        return sb.append("</geonames>").toString();
    }

    /**
     * The places within BBOX (west, south, east, north) as GeoNames features: a kind such as
     * "S.HTL" gives the feature class and code, any other kind is a spot ("S") of that code.
     */
    String placesIn(String[] box) {
        StringBuilder sb = new StringBuilder("<geonames>");
        for (Place place : places) {
            if (place.lng >= Double.parseDouble(box[0]) && place.lat >= Double.parseDouble(box[1])
                    && place.lng <= Double.parseDouble(box[2]) && place.lat <= Double.parseDouble(box[3])) {
                String kind = place.kind == null ? "" : place.kind;
                int dot = kind.indexOf('.');
                sb.append("<geoname>").append(element("name", place.name)).append(element("lat", place.lat))
                        .append(element("lng", place.lng)).append(element("geonameId", places.indexOf(place) + 1))
                        .append(element("fcl", dot > 0 ? kind.substring(0, dot) : "S"))
                        .append(element("fcode", kind.substring(dot + 1))).append("</geoname>");
            }
        }
        return sb.append("</geonames>").toString();
    }

    /**
     * The place nearest to lat/lng as the location: its name as the city, its description as the
     * country; no location while the server holds no place.
     */
    String location(double lat, double lng) {
        Place nearest = null;
        for (Place place : places) {
            if (nearest == null || distance(lat, lng, place.lat, place.lng) < distance(lat, lng, nearest.lat, nearest.lng)) {
                nearest = place;
            }
        }
        return nearest == null ? "<locations/>" : "<locations><location cityName=\"" + escaped(nearest.name)
                + "\" countryName=\"" + escaped(nearest.description) + "\"/></locations>";
    }

    /**
     * The placemarks that link a Wikipedia article, within the radius, nearest first.
     */
    String nearbyArticles(double lat, double lng, double radius, int maxRows) {
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            if (place.url != null && place.url.contains("wikipedia.org") && distance(lat, lng, place.lat, place.lng) <= radius) {
                found.add(place);
            }
        }
        found.sort((a, b) -> Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng)));
        StringBuilder sb = new StringBuilder("<geonames>");
        for (Place place : found.subList(0, Math.min(maxRows, found.size()))) {
            sb.append("<entry>").append(element("title", place.name)).append(element("summary", place.description))
                    .append(element("feature", place.kind)).append(element("wikipediaUrl", place.url))
                    .append(element("lat", place.lat)).append(element("lng", place.lng)).append("</entry>");
        }
        return sb.append("</geonames>").toString();
    }

    /**
     * A route from (flat, flon) to (tlat, tlon): nodes every 50 m or less along the straight line,
     * one "lat,lon,type,elevation" a line, type 1 at the start, 2 at the end, 0 between.
     */
    String route(Map<String, String> p) {
        double flat = number(p, "flat"), flon = number(p, "flon"), tlat = number(p, "tlat"), tlon = number(p, "tlon");
        int steps = Math.max(2, (int) Math.ceil(distance(flat, flon, tlat, tlon) / 50));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= steps; i++) {
            sb.append(flat + (tlat - flat) * i / steps).append(',').append(flon + (tlon - flon) * i / steps).append(',')
                    .append(i == 0 ? 1 : i == steps ? 2 : 0).append(",0\n");
        }
        return sb.toString();
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }

    static double number(Map<String, String> p, String key) {
        return p.containsKey(key) ? Double.parseDouble(p.get(key).trim()) : 0;
    }

    /**
     * Decodes a Base64 parameter; the app sends it unescaped, so a '+' arrives as a space.
     */
    static String base64(String value) {
        try {
            return value == null ? null : new String(Base64.getDecoder().decode(value.trim().replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)").matcher(tag);
        return m.find() ? m.group(1) : "0";
    }

    static String element(String name, Object value) {
        return "<" + name + ">" + escaped(value) + "</" + name + ">";
    }

    static String escaped(Object value) {
        String text = String.valueOf(value == null ? "" : value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Fields go to params, files to files under their field name; a file's name goes to params
     * as "field.name".
     */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("\r\n--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4);
            String field = attribute(head.replace("; ", " "), "name");
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fileName.find()) {
                files.put(field, content.getBytes(StandardCharsets.ISO_8859_1));
                params.put(field + ".name", fileName.group(1));
            } else {
                params.put(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }
}
