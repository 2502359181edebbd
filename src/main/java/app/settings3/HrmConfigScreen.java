/*
 * Presents heart-rate sensor settings: HRM type, auto-connect, a connect button, BLE and ANT
 * device sections shown only when the HeartRateProvider supports them, and wheel-circumference and
 * sensor-data options. The constructor builds every item once from AppConfiguration and the
 * provider's device lists, keeping per-device buttons in two lists; onDraw refreshes their icons
 * and labels by position each frame and draws the ANT logo beside its header. onComponent saves
 * settings before most actions, hands connecting and disconnecting to HrmConnectThread and
 * GpsInitThread, and matches device buttons back to sensors through ids that encode the address.
 */
package app.settings3;

import android.graphics.Canvas;
import app.zalreto.AntDeviceLink;
import hrm.bluetooth.BleClient;
import hrm.bluetooth.SensorType;
import app.dialog.ProgressDialogHelper;
import app.dialog.PromptDialogItem;
import app.map.ui.MapScreenListener;
import app.model.HeartRateProvider;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.Widget;
import app.session.SessionController;
import app.settings.AppConfiguration;
import app.sensors.AntSensor;
import app.text.TextFormat;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import app.ui.widgets.IconWidget;
import i18n.Translations;
import sensors.BleSensor;
import app.core.ActionDispatcher;
import app.core.Component;

import java.util.LinkedList;

public final class HrmConfigScreen extends PagedListView implements MapScreenListener
{
    /**
     * Source of sensor capability flags, connection state and the BLE and ANT device arrays; read
     * both at construction and on every draw.
     */
    HeartRateProvider antManager = SessionController.getInstance().getSettings();
    RulerWidget heartRateInfoField = new RulerWidget("", null, TrackColors.appendColorName(472, new StringBuilder(), ":"));
    CheckBoxWidget autoConnectCheckbox = new CheckBoxWidget("autoConnect", Translations.getLine(399));
    Widget connectButton = new Widget("connect", null, "<>");
    RulerWidget antHeaderField = new RulerWidget("", null, TextFormat.appendLocalized(800, new StringBuilder(), ':'));
    IconWidget antLogoPanel = new IconWidget("antpluslogo", true);
    Widget addAntButton = new Widget("addANTDevice", "add", TrackColors.appendColorName(889, new StringBuilder("<"), ">"));
    Widget addBleButton = new Widget("addBLEDevice", "add", TrackColors.appendColorName(889, new StringBuilder("<"), ">"));
    RulerWidget bleHeaderField = new RulerWidget("", null, Translations.getLine(835));
    Widget wheelCircumferenceButton = new Widget("editCSCWheelCircumference", null, TrackColors.appendColorName(848, new StringBuilder("<"), ">"));
    CheckBoxWidget cscSpeedCheckbox = new CheckBoxWidget("cscUseSpeedFromBLESensor", Translations.getLine(63));
    CheckBoxWidget cscDistanceCheckbox = new CheckBoxWidget("cscUseDistanceFromBLESensor", Translations.getLine(22));
    CheckBoxWidget fastAutoConnectCheckbox = new CheckBoxWidget("fastAutoConnectBLE", Translations.getLine(713));

    /**
     * Device buttons in the order of the provider's arrays at construction; onDraw updates them by
     * index, so a sensor beyond the stored count gets no button on this screen.
     */
    LinkedList bleSensorButtons = new LinkedList();
    LinkedList antSensorButtons = new LinkedList();

    /**
     * Selector for the HRM type; saveSettings stores its selected option, and that stored value
     * decides where the constructor places the CSC check boxes.
     */
    SelectButton zephyrInfoField;

    /**
     * Builds the label from the current connection state; called by the constructor and, after a
     * connect, by HrmConnectThread.
     */
    void updateConnectLabel()
    {
        connectButton.setLabel("<" + (antManager.isConnected() ? Translations.getLine(676) : Translations.getLine(675)) + ">");
    }

    @Override
    public void onDraw(Canvas g)
    {
        // update dynamic labels for BLE and ANT sensor buttons
        if (antManager.isBleSensor())
        {
            // setting available BLE devices
            final BleSensor[] availSensors = antManager.getBleDevices();
            // Labels are recomputed on each draw so connection icons and battery values stay
            // current without rebuilding the list.
            if (availSensors != null && availSensors.length > 0)
            {
                int count = 0;
                for(BleSensor s : availSensors)
                {
                    String icon = "redball";
                    if (s.isConnected())
                    {
                        // connected
                        icon = "greenball";
                    }
                    // count is incremented before use, so the first sensor is numbered 1 and its
                    // button sits at index 0.
                    String label = "" + (++count) + ") " + s.getName();
                    hrm.bluetooth.BluetoothDevice dev = s.getDevice();
                    if (s.isConnected() && dev != null)
                    {
                        // The percentage is appended only while connected and a device object
                        // exists, e.g. "2) name (80%)".
                        label += " (" + dev.getBattery() + "%)";
                    }
                    // Skips sensors that have no button because the array grew since construction.
                    if (bleSensorButtons.size() > count - 1)
                    {
                        Widget wi = (Widget) bleSensorButtons.get(count - 1);
                        wi.setIconByName(icon);
                        wi.setLabel(label);
                    }
                }
            }
        }

        if (antManager.isAntSensor())
        {
            final AntSensor[] availSensors = antManager.getAntDevices();
            if (availSensors != null && availSensors.length > 0)
            {
                int count = 0;
                for(AntSensor s : availSensors)
                {
                    String icon = "redball";
                    if (s.isConnected())
                    {
                        // connected
                        icon = "greenball";
                    }
                    String label = "" + (++count) + ") " + s.getName();
                    AntDeviceLink dev = s.getType();
                    if (s.isConnected() && dev != null)
                    {
                        // For ANT sensors the percentage shown is getSampleCount of the link
                        // returned by getType.
                        label += " (" + dev.getSampleCount() + "%)";
                    }
                    if (antSensorButtons.size() > count - 1)
                    {
                        Widget wi = (Widget) antSensorButtons.get(count - 1);
                        wi.setIconByName(icon);
                        wi.setLabel(label);
                    }
                }
            }
        }

        // do the rest of the drawing
        super.onDraw(g);

        // Drawn after the list so the logo sits on top of it.
        if (antManager.isAntSensor())
        {
            // draw ANT logo
            int height = antHeaderField.getHeight() * 2 - ActionDispatcher.dp(8);
            // The logo is twice the header height minus dp(8) tall and twice as wide as tall; with
            // a 40 px header and dp(8) = 8 that is 72 by 144.
            int width = height * 2;

            // Placed to the left of the header's x with a dp(4) gap, and raised dp(4) above its
            // top.
            int x = antHeaderField.getX() - width - ActionDispatcher.dp(4);
            int y = antHeaderField.getTop() - ActionDispatcher.dp(4);
            antLogoPanel.layout(x, y, width, height);
            antLogoPanel.onDraw(g);
        }
    }

    @Override
    public void onComponent(Component component)
    {
        // Tested before the generic check box branch because it is itself a CheckBoxWidget; its
        // value goes into the configuration at once but is written to storage only by a later
        // save.
        if (component == this.fastAutoConnectCheckbox)
        {
            SessionController.getInstance().getTracker().setFastAutoConnectBLE(this.fastAutoConnectCheckbox.isChecked());
        }
        else if (component instanceof CheckBoxWidget)
        {
            // ignore all other checkboxes
        }
        else if (component == zephyrInfoField)
        {
            // Changing the HRM type saves it, builds a fresh screen with the same parent and makes
            // that screen the selector's listener.
            saveSettings();
            HrmConfigScreen gc = new HrmConfigScreen();
            // back
            gc.setParent(this.parent);
            this.zephyrInfoField.setListener((app.ui.Widget) gc);
        }
        else if (component == connectButton)
        {
            saveSettings();
            // The state is read after saving and before the progress dialog appears; it decides
            // between disconnecting and connecting.
            final boolean wasConnected = this.antManager.isConnected();
            ProgressDialogHelper.showProgress();
            if (wasConnected)
            {
                // we were connected
                // disconnect in background thread
                new GpsInitThread().start();
                updateConnectLabel();
            }
            else
            {
                // nothing connected yet
                new HrmConnectThread(this).start();
            }
        }
        else if (component == this.wheelCircumferenceButton)
        {
            saveSettings();
            // The prompt opens with the stored circumference in mm as text and is parented to this
            // screen.
            int circ = SessionController.getInstance().getTracker().getWheelCircumference();
            String title = TrackColors.appendColorName(848, new StringBuilder(), " (mm)");
            String value = ""+circ;
            Translations.getLine(148);
            PromptDialogItem pd = new PromptDialogItem("setWheelCircumferenceAndShowHRMConfigDialog",
                title, value);
            pd.setParent(this);
            ActionDispatcher.getInstance().show(pd, true);
        }
        else if (component == addBleButton)
        {
            saveSettings();
            // Adding a device resets the provider's BLE client or clears its ANT device list; this
            // method does not rebuild the device buttons itself.
            antManager.resetBleClient();
        }
        else if (component == this.addAntButton)
        {
            saveSettings();
            antManager.clearAntDevices();
        }
        else if (component.getId() != null && component.getId().startsWith("bledev_"))
        {
            saveSettings();
            BleConfigMenu menu = new BleConfigMenu();
            // Strips the seven-character prefix. Ids are built in the constructor as address + '_'
            // + type name, so the first underscore splits them: "dev1_heartRate" gives offset 4,
            // address "dev1" and type heartRate.
            final String devId = component.getId().substring(7);
            String address = devId;
            SensorType type = SensorType.heartRate;
            final int typeOffset = devId.indexOf('_');
            // With no underscore, or one at position 0, the whole rest is the address and the type
            // stays heartRate.
            if (typeOffset > 0)
            {
                String typeStr = devId.substring(typeOffset + 1);
                address = devId.substring(0, typeOffset);
                // valueOf throws IllegalArgumentException if the text is not a SensorType constant
                // name.
                type = SensorType.valueOf(typeStr);
            }
            BleSensor[] availSensors = antManager.getBleDevices();
            BleSensor curSensor = null;
            // The last matching sensor wins. Without a match there is nothing to show.
            for (int i = 0; i < availSensors.length; i++)
            {
                BleSensor s = availSensors[i];
                // A sensor matches only when both address and type agree.
                if (s.getAddress().equals(address) && s.getType() == type)
                    curSensor = s;
            }
            if (curSensor == null)
            {
                return;
            }
            // The menu items are added in display order: name, type, connection state, battery, a
            // spacer and the delete button.
            menu.sensor = curSensor;
            // ble status
            menu.addItem(menu.selectedLabel);
            menu.selectedLabel.setLabel(curSensor.getName());
            menu.selectedLabel.setTextStyle(1);
            menu.addItem(menu.typeLabel);
            menu.typeLabel.setLabel(Translations.getLine(888) + ": " + BleClient.getSensorName(curSensor.getType()));
            menu.bleDevice.setLabel(Translations.getLine(455) + ": " + Translations.getLine(curSensor.isConnected() ? 851 : 405));
            menu.bleDevice.setIconByName(curSensor.isConnected() ? "greenball" : "redball");
            menu.addItem(menu.bleDevice);
            // Battery text is set only when a device object exists; the status item is added
            // either way.
            if (curSensor.getDevice() != null)
            {
                int battery = curSensor.getDevice().getBattery();
                menu.statusLabel.setLabel(Translations.getLine(396) + ": " + battery + "%");
            }
            menu.addItem(menu.statusLabel);
            menu.addItem(new RulerWidget("", null, ""));
            // delete button
            menu.addItem(menu.deleteButton);
            ActionDispatcher.getInstance().show(menu, true);
        }
        else if (component.getId() != null && component.getId().startsWith("antdev_"))
        {
            saveSettings();
            AntConfigMenu menu = new AntConfigMenu();
            // ANT ids carry only the address after the seven-character prefix, so no type is
            // parsed, and the array is null-checked inside the loop condition.
            final String devId = component.getId().substring(7);
            String address = devId;
            AntSensor[] availSensors = antManager.getAntDevices();
            AntSensor curSensor = null;
            for (int i = 0; availSensors != null && i < availSensors.length; i++)
            {
                AntSensor s = availSensors[i];
                // The last matching sensor wins. Without a match there is nothing to show.
                if (s.getAddress().equals(address))
                    curSensor = s;
            }
            if (curSensor == null)
            {
                return;
            }
            menu.antDevice = curSensor;
            // ant data
            menu.addItem(menu.titleLabel);
            menu.titleLabel.setLabel(Translations.getLine(888) + ": " + curSensor.getType2().toString());
            menu.addItem(menu.statusLabel);
            menu.statusLabel.setLabel(Translations.getLine(905) + ": " + curSensor.getName());
            menu.redballLabel.setLabel(Translations.getLine(455) + ": " + Translations.getLine(curSensor.isConnected() ? 851 : 405));
            menu.redballLabel.setIconByName(curSensor.isConnected() ? "greenball" : "redball");
            menu.addItem(menu.redballLabel);
            // Battery text comes from getSampleCount of the link returned by getType, set only
            // when that link exists.
            if (curSensor.getType() != null)
            {
                int battery = curSensor.getType().getSampleCount();
                menu.batteryLabel.setLabel(Translations.getLine(396) + ": " + battery + "%");
            }
            menu.addItem(menu.batteryLabel);
            menu.addItem(new RulerWidget("", null, ""));
            menu.addItem(menu.deleteButton);
            ActionDispatcher.getInstance().show(menu, true);
        }
        else if (component == this.leftButton)
        {
            // Leaving saves first, then returns to the parent or, failing that, notifies the
            // listener.
            saveSettings();
            // back
            if (this.parent != null)
            {
                ActionDispatcher.getInstance().show(this.parent, true);
            }
            else if (this.listener != null)
            {
                this.listener.onAction("", true);
            }
        }
        else if (component == upButton || component == downButton)
        {
            super.onComponent(component);
        }
    }

    /**
     * Writes the HRM type, auto-connect, CSC speed and distance and fast auto-connect flags, then
     * saves once; check boxes not added to the list still have their states written.
     */
    void saveSettings()
    {
        AppConfiguration config = SessionController.getInstance().getTracker();
        // Stores the option text itself, which the constructor compares against a fixed string.
        config.setHrmType(this.zephyrInfoField.getSelectedOption());
        config.setAutoConnectHRM(autoConnectCheckbox.isChecked());
        config.setUseSpeedFromSensor(cscSpeedCheckbox.isChecked());
        config.setUseDistanceFromSensor(cscDistanceCheckbox.isChecked());
        config.setFastAutoConnectBLE(fastAutoConnectCheckbox.isChecked());
        config.save();
    }

    @Override
    public boolean onKeyPress(char keyId, int keyCode, boolean isRepeat)
    {
        // 4 = back key
        if (keyCode == 4 && this.leftButton != null)
        {
            // Back follows the left-button path, so settings are saved before leaving.
            this.leftButton.notifyListener();
            return true; // event handled
        }
        return super.onKeyPress(keyId, keyCode, isRepeat);
    }

    public HrmConfigScreen()
    {
        super("hrmConfig", Translations.getLine(845), "-", Translations.getLine(148), null);

        new RulerWidget("", null, TrackColors.appendColorName(472, new StringBuilder(), ":"));

        AppConfiguration config = SessionController.getInstance().getTracker();

        this.addItem(heartRateInfoField);

        // The selector lists HeartRateProvider.sensorNames and is preset from the stored HRM type
        // text.
        zephyrInfoField = new SelectButton(Translations.getLine(669) + ": " + Translations.getLine(472), HeartRateProvider.sensorNames);
        zephyrInfoField.selectOption(config.getHrmType());
        this.addItem(zephyrInfoField);

        autoConnectCheckbox.setChecked2(config.getAutoConnectHRM());
        // The connect label is set before the button is added, from the provider's current state.
        updateConnectLabel();
        addItem(autoConnectCheckbox);
        addItem(connectButton);

        // csc
        if ("Zephyr HxM/HRM".equals(config.getHrmType()))
        {
            // For one specific stored HRM type the CSC check boxes go in this upper section with a
            // dp(10) indent; otherwise they are added in the general section further down with
            // dp(8). The two conditions are opposite tests of the same stored value, so each box
            // is added once.
            addItem(new RulerWidget("", null, ""));
            addItem(bleHeaderField);
            boolean useBleSpeed = config.getUseSpeedFromSensor();
            cscSpeedCheckbox.setChecked2(useBleSpeed);
            cscSpeedCheckbox.setLeftOffset(ActionDispatcher.dp(10));
            addItem(cscSpeedCheckbox);
            boolean useWheelMeasure = config.getUseDistanceFromSensor();
            cscDistanceCheckbox.setChecked2(useWheelMeasure);
            cscDistanceCheckbox.setLeftOffset(ActionDispatcher.dp(10));
            addItem(cscDistanceCheckbox);
        }
        // BLE
        if (antManager.isBleSensor())
        {
            SessionController.getInstance().getClass();
            addItem(new RulerWidget("", null, ""));
            RulerWidget bleLabel = new RulerWidget("", null, TrackColors.appendColorName(845, new StringBuilder(), ":"));
            bleLabel.setTextStyle(1);
            addItem(bleLabel);

            // setting available BT LE devices
            final BleSensor[] availSensors = antManager.getBleDevices();
            if (availSensors != null && availSensors.length > 0)
            {
                int count = 0;
                for(BleSensor s : availSensors)
                {
                    String icon = "redball";
                    if (s.isConnected())
                    {
                        // connected
                        icon = "greenball";
                    }
                    ++count;
                    // The id encodes address and type, e.g. "bledev_dev1_heartRate", which
                    // onComponent parses back; the widget is also kept in bleSensorButtons for
                    // onDraw.
                    Widget wi = new Widget("bledev_" + s.getAddress() + '_' + s.getType().toString(),
                        icon, "<" + count + ") " + s.getName() + ">");
                    addItem(wi);
                    bleSensorButtons.add(wi);
                }
            }
            addItem(addBleButton);
        }
        // ANT
        if (antManager.isAntSensor())
        {
            addItem(new RulerWidget("", null, ""));
            addItem(antHeaderField);
            addItem(new RulerWidget("", null, " "));
            RulerWidget bleLabel = new RulerWidget("", null, TrackColors.appendColorName(845, new StringBuilder(), ":"));
            bleLabel.setTextStyle(1);
            addItem(bleLabel);

            // setting available ANT devices
            final AntSensor[] availSensors = antManager.getAntDevices();
            if (availSensors != null && availSensors.length > 0)
            {
                int count = 0;
                for(AntSensor s : availSensors)
                {
                    String icon = "redball";
                    if (s.isConnected())
                    {
                        // connected
                        icon = "greenball";
                    }
                    // ANT ids hold only the address; count is incremented inside the label
                    // expression, so numbering again starts at 1.
                    Widget wi = new Widget("antdev_" + s.getAddress(),
                        icon, "<" + (++count) + ") " + s.getName() + ">");
                    addItem(wi);
                    antSensorButtons.add(wi);
                }
            }
            addItem(addAntButton);
        }

        // general CSC/BLE settings
        addItem(new RulerWidget("", null, ""));
        RulerWidget bleLabel = new RulerWidget("", null, TextFormat.appendLocalized(18, new StringBuilder(), ':'));
        bleLabel.setTextStyle(1);
        addItem(bleLabel);
        // The button label shows the stored circumference, e.g. 2105 gives "(2105mm)";
        // setWheelCircumference rebuilds it in the same format.
        int bleWheelCircumference = config.getWheelCircumference();
        wheelCircumferenceButton.setLabel("<" + Translations.getLine(848) + " (" + bleWheelCircumference + "mm)>");
        wheelCircumferenceButton.setLeftOffset(ActionDispatcher.dp(8));
        addItem(wheelCircumferenceButton);
        if (!"Zephyr HxM/HRM".equals(config.getHrmType()))
        {
            addItem(bleHeaderField);
            boolean useBleSpeed = config.getUseSpeedFromSensor();
            cscSpeedCheckbox.setChecked2(useBleSpeed);
            cscSpeedCheckbox.setLeftOffset(ActionDispatcher.dp(8));
            addItem(cscSpeedCheckbox);
            boolean useWheelMeasure = config.getUseDistanceFromSensor();
            cscDistanceCheckbox.setChecked2(useWheelMeasure);
            cscDistanceCheckbox.setLeftOffset(ActionDispatcher.dp(8));
            addItem(cscDistanceCheckbox);
        }
        // The state is loaded even when the box is not shown, so saveSettings keeps the stored
        // value.
        fastAutoConnectCheckbox.setChecked2(config.getFastAutoConnectBLE());
        if (antManager.isBleSensor())
        {
            addItem(new RulerWidget("", null, TrackColors.appendColorName(910, new StringBuilder(), ":")));
            fastAutoConnectCheckbox.setLeftOffset(ActionDispatcher.dp(8));
            addItem(fastAutoConnectCheckbox);
            RulerWidget fastAutoConnectDescr = new RulerWidget("", null, Translations.getLine(911));
            fastAutoConnectDescr.setLeftOffset(ActionDispatcher.dp(8));
            addItem(fastAutoConnectDescr);
            fastAutoConnectDescr = new RulerWidget("", null, Translations.getLine(912));
            fastAutoConnectDescr.setLeftOffset(ActionDispatcher.dp(8));
            addItem(fastAutoConnectDescr);
        }
    }

    @Override
    public void layout(int x, int y, int width, int height)
    {
        // Only delegates; the list layout is the base class's.
        super.layout(x, y, width, height);
    }

    /**
     * Saves the new circumference at once and relabels the button in the constructor's format.
     */
    public void setWheelCircumference(int circ)
    {
        AppConfiguration gpsRecorder = SessionController.getInstance().getTracker();
        gpsRecorder.setWheelCircumference(circ);
        gpsRecorder.save();
        wheelCircumferenceButton.setLabel("<" + Translations.getLine(848) + " (" + circ + "mm)>");
    }
}
