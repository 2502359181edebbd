package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.UserProfile;
import app.account.UserRegistrar;
import app.geo.GeoPoint2;
import app.routes.LoginScreen;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.ui.widgets.ProgressBar;
import app.waypoints.PlaceFinder;
import app.waypoints.Waypoint;
import crashreport.CrashReporter;
import i18n.Translations;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import routing.RouteLoader;
import routing.TrackSearch;
import server.StandInServer;
import training.TrainingPlan;
import transfer.TrainingUploader;
import widget.TextLabel;

/**
 * The online jobs against the stand-in server (stubs/server), which the JVM reaches as its proxy
 * while the app's addresses stay as they are. The account is anna with a password holding a '+'.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {

    static StandInServer server;
    UserProfile user;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void signIn() {
        SessionController.getInstance().initialize();
        user = SessionController.getInstance().getRecorder();
        user.userName = "anna";
        user.password = "se+cret";
        server.accounts.put("anna", "se+cret");
    }

    static GeoPoint2 point(double latitude, double longitude) {
        GeoPoint2 p = new GeoPoint2();
        p.latitude = latitude;
        p.longitude = longitude;
        return p;
    }

    static TrainingProfile savedTraining() {
        TrainingProfile training = new TrainingProfile();
        training.startTime = System.currentTimeMillis();
        training.saveXml(null);
        return training;
    }

    @Test
    public void registersAnAccountAndConnectsAKnownOne() {
        UserRegistrar registrar = new UserRegistrar();
        assertEquals(2, registrar.register("carl", "pass12", "carl@mail.example", false));
        assertEquals(1, registrar.register("carl", "pass12", "carl@mail.example", false));
        assertEquals(0, registrar.register("carl", "other1", "carl@mail.example", false));
    }

    @Test
    public void uploadsATrainingWhoseIdCanBeLookedUp() {
        TrainingProfile training = savedTraining();
        TrackUploader uploader = new TrackUploader(training, new ProgressBar(), false, false, 1);
        assertTrue(uploader.getMessage(), uploader.uploadZip());
        File dir = new File(training.getTrainingDir());
        assertEquals(uploader.getRemoteId(),
                new TrainingUploader().upload("anna", "se+cret", dir.getName(), dir.getParentFile().getName()));
    }

    @Test
    public void downloadsTheAccountsTrainingsMissingHere() throws Exception {
        TrainingProfile training = savedTraining();
        assertTrue(new TrackUploader(training, new ProgressBar(), false, false, 1).uploadZip());
        File xml = new File(training.getTrainingDir(), "training.xml");
        String saved = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        for (File f : xml.getParentFile().listFiles()) {
            f.delete();
        }
        xml.getParentFile().delete();
        new LoginScreen().run();
        assertEquals(saved, new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
    }

    @Test
    public void findsRoutesStartingNearbyForTheSport() throws Exception {
        File gpx = File.createTempFile("track", ".gpx");
        Files.write(gpx.toPath(), ("<gpx><trk><trkseg><trkpt lat=\"48.001\" lon=\"11.0\"/>"
                + "<trkpt lat=\"48.011\" lon=\"11.0\"/></trkseg></trk></gpx>").getBytes("UTF-8"));
        HashMap<String, String> params = new HashMap<>();
        params.put("description", "Lake loop");
        params.put("tags", "running evening");
        new MultipartUploader(new ProgressBar()).upload(gpx.getPath(), "upload.gpx", params,
                "https://www.openstreetmap.org/api/0.6/gpx/create", "file", "anna", "se+cret");
        TrackSearch search = new TrackSearch(new ProgressBar());
        Vector routes = search.findNearbyTracks(point(48.0, 11.0), "running", 1);
        DownloadableRoute route = (DownloadableRoute) routes.get(0);
        assertEquals("Lake loop", route.name);
        assertEquals(1112, route.length, 2);
        assertEquals(111, route.distance, 2);
        assertEquals(0, search.findNearbyTracks(point(48.0, 11.0), "cycling", 1).size());
    }

    @Test
    public void plansARouteToTheDestination() {
        assertTrue(new RouteLoader().requestRoute(point(48.0, 11.0), point(48.01, 11.01), new ProgressBar()).getPointCount() > 2);
    }

    @Test
    public void uploadsAPlacemarkThatAPlaceSearchFinds() {
        Waypoint mill = new Waypoint();
        mill.name = "Old Mill";
        mill.description = "Germany";
        mill.key = "";
        mill.kind = "HUT";
        mill.position = point(48.002, 11.003);
        assertTrue(new PlacemarkUploader().uploadPlacemark(mill));
        Vector found = new PlaceFinder(new ProgressBar()).search("old mill");
        assertEquals(1, found.size());
        assertEquals("Germany", ((DownloadableRoute) found.get(0)).description);
        user.password = "wrong";
        assertFalse(new PlacemarkUploader().uploadPlacemark(mill));
    }

    @Test
    public void findsWikipediaArticlesNearby() {
        Waypoint tower = new Waypoint();
        tower.name = "Water tower";
        tower.description = "A tower of 1890";
        tower.key = "https://en.wikipedia.org/wiki/Water_tower_(Example)";
        tower.kind = "WIK";
        tower.position = point(47.5, 9.5);
        assertTrue(new PlacemarkUploader().uploadPlacemark(tower));
        Vector articles = new PlaceFinder(new ProgressBar()).findWikipedia(point(47.51, 9.5), "EN");
        assertEquals(1, articles.size());
        assertEquals(tower.key, ((DownloadableRoute) articles.get(0)).link);
        assertTrue(PlaceFinder.nearestPlace(point(47.5, 9.5)) == articles.get(0));
    }

    @Test
    public void findsAthletesNearby() {
        server.accounts.put("ben", "pw1234");
        // ben's phone sends its live position
        new HttpHelper(new ProgressBar()).request("https://www.livetrack.example/services/ping.jsp",
                "usr=YmVu&pwd=cHcxMjM0&lat=48.02&lng=11.03&sport=%2Bcycling");
        new PlaceFinder(new ProgressBar()).loadUsers(47.9, 48.1, 10.9, 11.1, 60, false);
        boolean seen = false;
        for (Object o : SessionController.getInstance().getStore()) {
            Waypoint w = (Waypoint) o;
            seen |= "ben".equals(w.name) && w.position.latitude == 48.02 && w.description.endsWith("cycling");
        }
        assertTrue(seen);
    }

    @Test
    public void syncsTheAccountsTrainingPlan() {
        server.plans.put("anna", "<trainingPlan><title>Marathon</title><duration>90</duration></trainingPlan>");
        TmlSyncTask sync = new TmlSyncTask(new ProgressBar(), new TextLabel(""));
        assertTrue(sync.getError(), sync.download(-1, "_current_.tml", TrainingPlan.getPlansDirectory()));
        assertEquals("Marathon", new TrainingPlan(true).title);
        user.password = "wrong";
        assertFalse(sync.download(-1, "_current_.tml", TrainingPlan.getPlansDirectory()));
        assertEquals(Translations.getLine(206), sync.getError());
    }

    @Test
    public void sendsACrashReport() {
        new CrashReporter(null, RuntimeEnvironment.getApplication()).reportCrash(null, new IllegalStateException("boom"), null);
        String[] report = server.crashReports.get(server.crashReports.size() - 1);
        assertTrue(report[0], report[0].endsWith("/Android: boom"));
        assertTrue(report[1].contains("user: anna"));
    }
}
