/*
 * Walks by screen taps from the main screen into the diagram settings and then the routing
 * settings. On each it changes one choice, one checkbox and one slider value, confirms with OK,
 * and reopens the screen to check the new values were kept. Each screen is fetched again from
 * AppHarness.current() after any dialog closes. Component taps go through SensorsJobTest.tapOn,
 * which hits a component's centre.
 */
package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The diagram and routing settings. The diagram's Y axis and autoscale, the rerouting by
 * crossroads and the distance to bring the user back to the route are changed and kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class DiagramRoutingSettingsJobTest
{
    @Test
    public void diagramAndRoutingSettingsAreKept() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.tap(335, 25);   // MENU
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(90, 100);   // Settings
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(90, 100);   // Diagram
        DiagramConfigScreen diagram = (DiagramConfigScreen) AppHarness.current();
        assertEquals("Y axis: Speed", diagram.yTypeChoice.getLabel());
        SensorsJobTest.tapOn(diagram.yTypeChoice);
        AppHarness.tap(150, 119);  // Altitude
        AppHarness.tap(100, 615);  // OK
        // Read again after the choice list's OK, so the checkbox tapped next belongs to the screen
        // showing now rather than to the earlier reference.
        diagram = (DiagramConfigScreen) AppHarness.current();
        SensorsJobTest.tapOn(diagram.autoscaleCheckbox);
        AppHarness.tap(100, 615);  // OK
        assertTrue(AppHarness.current() instanceof SettingsMenu);
        AppHarness.tap(90, 100);   // Diagram
        diagram = (DiagramConfigScreen) AppHarness.current();
        assertEquals("Y axis: Altitude", diagram.yTypeChoice.getLabel());
        assertTrue(diagram.autoscaleCheckbox.isChecked());
        AppHarness.tap(100, 615);  // OK

        AppHarness.tap(270, 100);  // Routing
        RoutingSettingsScreen routing = (RoutingSettingsScreen) AppHarness.current();
        assertTrue(routing.rerouteEnabled.isChecked());
        assertEquals(70, routing.rerouteDistanceLimit.getValue(), 0);
        SensorsJobTest.tapOn(routing.rerouteEnabled);
        // A tap at three quarters of the slider's width steps it up once, from the 70 asserted
        // above to the 75 checked after reopening.
        AppHarness.tap(routing.rerouteDistanceLimit.x + routing.rerouteDistanceLimit.width * 3 / 4,
                routing.rerouteDistanceLimit.y + routing.rerouteDistanceLimit.height / 2);
        // The slider tap must not open another screen: the same routing object is still current.
        assertTrue(AppHarness.current() == routing);
        AppHarness.tap(100, 615);  // OK
        assertTrue(AppHarness.current() instanceof SettingsMenu);
        AppHarness.tap(270, 100);  // Routing
        routing = (RoutingSettingsScreen) AppHarness.current();
        // Rerouting started checked and was toggled once, so it reads unchecked after reopening.
        assertFalse(routing.rerouteEnabled.isChecked());
        assertEquals(75, routing.rerouteDistanceLimit.getValue(), 0);
    }
}
