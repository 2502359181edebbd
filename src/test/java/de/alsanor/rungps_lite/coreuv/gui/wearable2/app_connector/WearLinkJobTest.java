/*
 * Feeds hand-built Wear data events and one message into the app's two wearable listeners and
 * checks each effect on the phone. Robolectric creates the listener service, while the live
 * WearSyncManager is read from MainController's wearableConnector field, so the main screen must
 * be up first. item and events wrap a DataMap as a single changed DataItem in a DataEventBuffer
 * whose iterator is overridden, and message builds the MessageEvent. The crash report is caught by
 * a StandInServer started before any command, and its crashReports list is polled.
 */
package de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.main.MainController;
import app.metrics.FieldText;
import app.session.SessionController;
import app.settings3.SensorsJobTest;
import app.training2.TrainingProfile;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.MessageEvent;

import de.alsanor.rungps_lite.AppHarness;
import de.alsanor.rungps_lite.TrainerUV;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The Wear OS link. The watch's commands arrive as Play services hands them to the app:
 * data items for TheWearableListenerService (start the app, connect, set the sport) and for the
 * phone's live listener WearSyncManager (heart rate, start, lap, stop), and a crash report as a
 * message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class WearLinkJobTest
{
    @Test
    public void watchCommandsReachThePhone() throws Exception
    {
        AppHarness.startToMainScreen();
        // The server is started first, so the report sent much later from the crash message has
        // somewhere to be recorded.
        StandInServer server = StandInServer.start();
        TheWearableListenerService listener = Robolectric.buildService(TheWearableListenerService.class).create().get();
        // SensorsJobTest.field reads the controller's field by name, and the cast then assumes the
        // field holds a WearSyncManager.
        WearSyncManager live = (WearSyncManager) SensorsJobTest.field(MainController.getInstance(), "wearableConnector");
        TrainingProfile training = SessionController.getInstance().getSink();

        listener.onDataChanged(item("startApp", null));
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, which the next
        // check asserts.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrainerUV.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        listener.onDataChanged(item("connectApp", null));
        assertTrue(WearAppConnector.getInstance().appConnected);
        listener.onDataChanged(item("setSport", "cycling"));
        assertEquals("cycling", training.sport);

        DataMap heartRate = new DataMap();
        heartRate.putInt("de.alsanor.key.heartRate", 128);
        // Heart rate arrives on its own data path rather than as a command item, and draw() lets
        // the heart-rate field show it.
        live.onDataChanged(events("/rungpsWearData", heartRate));
        AppHarness.draw();
        assertEquals("128", FieldText.of("heartRate"));

        live.onDataChanged(item("trainingStart", null));
        AppHarness.draw();
        assertTrue(training.getTimer().isRunning());
        live.onDataChanged(item("split", null));
        AppHarness.draw();
        assertEquals(1, training.getSnapshots().size());
        live.onDataChanged(item("trainingStop", null));
        // Up to 30 polls of 100 ms. Each poll also idles the harness for 0.1, so work posted by
        // the stop can run while its thread finishes.
        for (int i = 0; i < 30 && training.getTimer().isRunning(); i++)
        {
            Thread.sleep(100);
            AppHarness.idle(0.1);
        }
        assertFalse(training.getTimer().isRunning());

        // The watch's crash: Play services calls the listener off the main thread.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The exception is Java-serialized into bytes and stored under the exception key, next to
        // the model string, in the DataMap that becomes the message payload.
        new ObjectOutputStream(bytes).writeObject(new IllegalStateException("watch failure"));
        DataMap crash = new DataMap();
        crash.putByteArray("exception", bytes.toByteArray());
        crash.putString("model", "Watch 2");
        // The listener is called on a thread of its own, and meanwhile the main thread below keeps
        // polling and idling so any work posted to it can finish.
        Thread watch = new Thread(() -> listener.onMessageReceived(message("/wear/wear_error", crash.toByteArray())));
        watch.start();
        for (int i = 0; i < 50 && server.crashReports.isEmpty(); i++)
        {
            Thread.sleep(100);
            AppHarness.idle(0.1);
        }
        assertEquals(1, server.crashReports.size());
        // Element 1 of the recorded entry is taken as the report text. Passing the report as the
        // assertion message means a failure prints it.
        String report = server.crashReports.get(0)[1];
        assertTrue(report, report.contains("ANDROID WEAR EXCEPTION") && report.contains("Model: Watch 2")
                && report.contains("watch failure"));
    }

    /**
     * Builds a MessageEvent with a fixed request id and source node; only the path and the payload
     * vary.
     */
    static MessageEvent message(String path, byte[] data)
    {
        return new MessageEvent()
        {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "watch"; }
        };
    }

    /** A command data item from the watch, at the path that names it. */
    static DataEventBuffer item(String command, String value)
    {
        DataMap map = new DataMap();
        map.putString("de.alsanor.key.command", command);
        if (value != null)
            map.putString("de.alsanor.key.extraValue", value);
        // The command name is appended to the path as well, so setSport gives
        // /rungpsWearWear2PhoneCommandsetSport.
        return events("/rungpsWearWear2PhoneCommand" + command, map);
    }

    /** One changed data item, as Play services hands it to a listener. */
    static DataEventBuffer events(String path, DataMap map)
    {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putAll(map);
        final DataItem item = new Item(Uri.parse("wear://watch" + path), request.asPutDataRequest().getData());
        final DataEvent event = new DataEvent()
        {
            public DataItem getDataItem() { return item; }
            public int getType() { return DataEvent.TYPE_CHANGED; }
            public DataEvent freeze() { return this; }
            public boolean isDataValid() { return true; }
        };
        // DataHolder.empty(0) only satisfies the constructor. Overriding iterator makes iteration
        // over the buffer yield exactly the one event.
        return new DataEventBuffer(DataHolder.empty(0))
        {
            @Override
            public Iterator<DataEvent> iterator()
            {
                return Collections.singletonList(event).iterator();
            }
        };
    }

    /**
     * A minimal DataItem holding a URI and bytes: freeze returns the item itself and its assets
     * are always empty.
     */
    static final class Item implements DataItem
    {
        final Uri uri;
        byte[] data;

        Item(Uri uri, byte[] data)
        {
            this.uri = uri;
            this.data = data;
        }

        public Uri getUri() { return uri; }
        public byte[] getData() { return data; }
        public DataItem setData(byte[] data) { this.data = data; return this; }
        public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        public DataItem freeze() { return this; }
        public boolean isDataValid() { return true; }
    }
}
