/*
 * Shows GPS-related settings as a paged list: auto-connect, a connect/disconnect button, two
 * smoothing sliders, a maximum accepted DOP value, speed and heading source options, and altitude
 * correction. The constructor loads every widget from the session's AppConfiguration; saveSettings
 * copies them all back and saves, and runs before connecting and before leaving. The connect
 * button toggles the location source through MainController, retrying a failed connect with
 * growing waits, and reports the outcome in a message dialog. The back key goes through the
 * left-button path.
 */
package app.settings3;

import app.text.Localizer;
import app.main.MainController;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SliderWidget;
import app.select.Widget;
import app.session.SessionController;
import app.settings.AppConfiguration;
import app.text.TextFormat;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import gps.location.GpsTracker;
import i18n.Translations;
import app.core.ActionDispatcher;
import app.core.Component;

public final class GpsConfigScreen extends PagedListView
{
    CheckBoxWidget autoConnectCheckbox = new CheckBoxWidget("autoConnect", Translations.getLine(399));
    Widget connectButton = new Widget("connect", null, "<>");
    RulerWidget deviceNameField = new RulerWidget("", null, TrackColors.appendColorName(40, new StringBuilder(), ":"));
    /**
     * Created in the constructor rather than here because their start values come from the
     * configuration.
     */
    SliderWidget speedPeriodSlider;
    SliderWidget speedDistanceSlider;
    RulerWidget speedSensorNameField = new RulerWidget("", null, TrackColors.appendColorName(44, new StringBuilder(), ":"));
    RulerWidget sensorInfoField = new RulerWidget("", null, Translations.getLine(63));
    CheckBoxWidget useSpeedFromDeviceCheckbox = new CheckBoxWidget("useSpeedFromDevice", Translations.getLine(785));
    RulerWidget speedNoteField = new RulerWidget("", null, Translations.getLine(783));
    CheckBoxWidget useHeadingFromDeviceCheckbox = new CheckBoxWidget("useHeadingFromDevice", Translations.getLine(785));
    CheckBoxWidget useMagneticCompassCheckbox = new CheckBoxWidget("useMagneticCompassHeading", Translations.getLine(791));
    RulerWidget wheelSizeNoteField = new RulerWidget("", null, Translations.getLine(386));
    SliderWidget wheelCircumferenceSlider;
    RulerWidget altitudeNoteField = new RulerWidget("", null, Translations.getLine(45));
    SliderWidget altitudeOffsetSlider;
    CheckBoxWidget useBarometricAltitudeCheckbox = new CheckBoxWidget("useBarometricAltitude", Localizer.format(872, new StringBuilder("")));

    @Override
    public void onComponent(Component component)
    {
        // Check box states are read only by saveSettings, so toggling one needs no immediate
        // action.
        if (component instanceof CheckBoxWidget)
        {
            return;
        }

        if (component == connectButton)
        {
            // Settings are saved before any connect or disconnect, so the stored configuration
            // matches the screen at that moment.
            saveSettings();
            GpsTracker locSource = SessionController.getInstance().getLocationSource();
            MainController controller = MainController.getInstance();
            if (!locSource.isConnected())
            {
                boolean success = false;
                // Up to seven attempts; after each failure the thread sleeps 50 + 200 × attempt
                // ms, i.e. 50, 250, 450 … 1250 ms, about 4.55 s of waiting in total when all fail,
                // including a wait after the last one. This runs on the thread that delivered the
                // event.
                for (int retryCount = 0; retryCount < 7; retryCount++)
                {
                    success = controller.handleGpsState(true);
                    if (success)
                    {
                        break;
                    }
                    else
                    {
                        // An interrupt only cuts the current wait short; the retries continue.
                        try
                        {
                            Thread.sleep(50 + retryCount * 200L);
                        }
                        catch (InterruptedException e)
                        {
                            // ignore
                        }
                    }
                }
                // The dialog shown depends only on the final attempt's result.
                if (success)
                {
                    ActionDispatcher.getInstance().showMessage("gpsConfigDialog", Translations.getLine(403), Translations.getLine(404));
                }
                else
                {
                    ActionDispatcher.getInstance().showMessage("gpsConfigDialog", Translations.getLine(405), Translations.getLine(406));
                }
            }
            else
            {
                // When already connected the button disconnects, ignoring the returned value.
                controller.handleGpsState(false);
                ActionDispatcher.getInstance().showMessage("gpsConfigDialog", Translations.getLine(402), Translations.getLine(401));
            }
        }
        else if (component == leftButton)
        {
            // Leaving shows no dialog: the settings are saved and control returns to the parent
            // screen, or to the listener when there is no parent.
            saveSettings();
            // back
            if (parent != null)
            {
                ActionDispatcher.getInstance().show(parent, true);
            }
            else if (this.listener != null)
            {
                this.listener.onAction("", true);
            }
        }
        else if (component == upButton || component == downButton)
        {
            // Paging is delegated; other components such as the sliders produce no action here.
            super.onComponent(component);
        }
    }

    /**
     * Writes every widget back to the AppConfiguration and saves once at the end; the constructor
     * must already have created all sliders. Slider floats cast to int are truncated toward zero,
     * so 12.9 s becomes 12 and an altitude offset of -3.5 m becomes -3, while the DOP slider value
     * is passed without a cast.
     */
    void saveSettings()
    {
        AppConfiguration config = SessionController.getInstance().getTracker();
        config.setAutoConnectGPS(autoConnectCheckbox.isChecked());
        // The slider named for wheel circumference holds the maximum accepted DOP; it is read and
        // written only as that setting.
        config.setMaxAcceptedDOP(wheelCircumferenceSlider.getValue());
        config.setSpeedSmoothingBufferSize((int) speedPeriodSlider.getValue());
        // speedDistanceSlider carries the altitude smoothing buffer size.
        config.setAltitudeSmoothingBufferSize((int) speedDistanceSlider.getValue());
        config.setUseSpeedValueFromGPS(useSpeedFromDeviceCheckbox.isChecked());
        config.setUseHeadingValueFromGPS(useHeadingFromDeviceCheckbox.isChecked());
        config.setUseMagneticCompassHeading(useMagneticCompassCheckbox.isChecked());
        config.setManualAltitudeCorrection((int)altitudeOffsetSlider.getValue());
        config.setUseBarometricAltitude(useBarometricAltitudeCheckbox.isChecked());
        config.save();
    }

    @Override
    public boolean onKeyPress(char keyId, int keyCode, boolean isRepeat)
    {
        // 4 = back key
        if (keyCode == 4 && this.leftButton != null)
        {
            // Back behaves like the left button, so settings are saved before the screen closes.
            this.leftButton.notifyListener();
            return true; // event handled
        }
        return super.onKeyPress(keyId, keyCode, isRepeat);
    }

    public GpsConfigScreen()
    {
        super("gpsConfig", Translations.getLine(400), "-", Translations.getLine(148), null);

        AppConfiguration config = SessionController.getInstance().getTracker();

        // The connect label reflects the connection state only at construction; it is built once
        // here.
        connectButton.setLabel("<" +
            (SessionController.getInstance().getLocationSource().isConnected() ?
                Translations.getLine(51) : Translations.getLine(50)) + ">");

        speedPeriodSlider = new SliderWidget("", Translations.getLine(41), "s",
            SessionController.getInstance().getTracker().getSpeedSmoothingBufferSize(), 0.f, 180.f);
        speedDistanceSlider = new SliderWidget("", Translations.getLine(541), "s",
            SessionController.getInstance().getTracker().getAltitudeSmoothingBufferSize(), 5.f, 180.f);
        // No stored value is given here; setValue further down loads the configured DOP limit
        // after the 0.1 step and one-decimal format are in place.
        wheelCircumferenceSlider = new SliderWidget("", Translations.getLine(599), "", 0.0f, 4.0f, 50.0f);
        // The altitude correction slider spans -1000 to 1000 m.
        altitudeOffsetSlider = new SliderWidget("", Translations.getLine(47), "m",
                SessionController.getInstance().getTracker().getManualAltitudeCorrection(), -1000.0f, 1000.0f);

        autoConnectCheckbox.setChecked2(config.getAutoConnectGPS());
        addItem(autoConnectCheckbox);
        addItem(connectButton);
        addItem(new RulerWidget("", null, ""));
        addItem(deviceNameField);
        addItem(speedPeriodSlider);
        addItem(speedDistanceSlider);
        addItem(new RulerWidget("", null, ""));
        addItem(speedSensorNameField);
        wheelSizeNoteField.setTextStyle(2);
        addItem(wheelSizeNoteField);
        wheelCircumferenceSlider.setStepSize(0.1f);
        wheelCircumferenceSlider.setNumberFormat("0.0");
        wheelCircumferenceSlider.setValue((float) config.getMaxAcceptedDOP());
        addItem(wheelCircumferenceSlider);
        addItem(sensorInfoField);

        useSpeedFromDeviceCheckbox.setChecked2(config.getUseSpeedValueFromGPS());
        addItem(useSpeedFromDeviceCheckbox);
        addItem(speedNoteField);
        useHeadingFromDeviceCheckbox.setChecked2(config.getUseHeadingValueFromGPS());
        addItem(useHeadingFromDeviceCheckbox);
        useMagneticCompassCheckbox.setChecked2(config.getUseMagneticCompassHeading());
        addItem(useMagneticCompassCheckbox);

        // altitude correction
        addItem(altitudeNoteField);
        addItem(altitudeOffsetSlider);
        addItem(new RulerWidget("", null, TextFormat.appendLocalized(687, new StringBuilder(), ':')));
        useBarometricAltitudeCheckbox.setChecked2(config.getUseBarometricAltitude());
        addItem(useBarometricAltitudeCheckbox);
    }
}
