package app.map.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.account.UserProfile;
import app.zalreto.ReportFormat;
import app.core.ActionDispatcher;
import app.core.Component;
import geometry.Bounds;
import app.panel.BasePanel;
import app.session.SessionController;
import app.settings3.DiagramConfigScreen;
import app.skin.Skin;
import types.ActivityTypes;
import app.util.UnitFormat;
import app.widget.ToggleButton;
import chart.ChartRenderer;
import chart.PointSampler;
import chart.SeriesPointBuilder;
import config.AppConfig;
import i18n.Translations;
import watchface.listener.ComponentListener;

import java.util.Vector;

public final class DiagramScreen extends BasePanel implements ComponentListener {

    ToggleButton mapButton = new ToggleButton();
    int touchStartX;
    ChartRenderer renderer = new ChartRenderer();
    int xAxisType = 1;
    int yAxisType = 1;
    boolean followLatest = true;
    boolean autoScale = false;
    int timeRange = 180;
    int distanceRange = 500;
    int scrollOffset = 0;
    boolean dragging = false;
    int textSize = (int) ((float) ActionDispatcher.density * 10.0f);
    Paint paint = new Paint();
    int buttonSize = ActionDispatcher.dp(36);

    public DiagramScreen() {
        setBackgroundColor(Skin.getColor("diagramBG"));
        this.mapButton.loadImages("mapConfig");
        this.mapButton.setListener(this);
        add(this.mapButton);
        loadSettings();
        // This reads the background color set at the start of the constructor, so it must stay
        // after that call.
        this.paint.setColor(backgroundColor);
        this.paint.setStyle(Paint.Style.FILL);
    }

    public final void loadSettings() {
        // Used for stored index 2 and for any index not listed below.
        int distance = 1_000;
        UserProfile userProfile = SessionController.getInstance().getRecorder();
        int xType = userProfile.getInt("diagramXTypeInt", 0);
        int previousXAxisType = this.xAxisType;
        // Stored 0 selects axis type 1; every other stored value selects type 2.
        int newXAxisType = xType == 0 ? 1 : 2;
        this.xAxisType = newXAxisType;
        // The offset is in distance or seconds depending on the axis, so a value from the old axis
        // type would be meaningless after a switch.
        if (previousXAxisType != newXAxisType) {
            this.scrollOffset = 0;
        }
        // Stored values outside 0 to 6 leave the previous y axis type in place.
        switch (userProfile.getInt("diagramYTypeInt", 0)) {
            case 0: {
                this.yAxisType = 1;
                break;
            }
            case 1: {
                this.yAxisType = 2;
                break;
            }
            case 2: {
                this.yAxisType = 3;
                break;
            }
            case 3: {
                this.yAxisType = 5;
                break;
            }
            case 4: {
                this.yAxisType = 6;
                break;
            }
            case 5: {
                this.yAxisType = 4;
                break;
            }
            case 6: {
                this.yAxisType = 7;
            }
        }
        this.timeRange = DiagramConfigScreen.toTimeRange(userProfile.getInt("diagramXRangeTimeInt", 0));
        switch (userProfile.getInt("diagramXRangeDistanceInt", 0)) {
            case 0: {
                distance = 250;
                break;
            }
            case 1: {
                distance = 500;
                break;
            }
            case 3: {
                distance = 2_000;
                break;
            }
            case 4: {
                distance = 3_000;
                break;
            }
            case 5: {
                distance = 5_000;
                break;
            }
            case 6: {
                distance = 10_000;
                break;
            }
            case 7: {
                distance = 20_000;
                break;
            }
            case 8: {
                // Integer.MAX_VALUE marks the unlimited range; onDraw checks for this exact value.
                distance = Integer.MAX_VALUE;
            }
        }
        // scale the range for imperial units; the unlimited range stays as it is
        if (UnitFormat.speedMode == 2 && distance != Integer.MAX_VALUE) {
            // Dividing by 0.621371 enlarges the stored range, so 500 becomes 804 and 2000 becomes
            // 3218.
            distance = (int)((double)distance / 0.621371);
        }
        this.distanceRange = distance;
        this.followLatest = userProfile.getBoolean("diagramFollowBool", true);
        this.autoScale = userProfile.getBoolean("diagramAutoscaleBool", false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        String label;
        drawBackground(canvas, this.backgroundColor);
        SessionController sessionController = SessionController.getInstance();
        SeriesPointBuilder seriesPointBuilder = new SeriesPointBuilder(sessionController.getSink());
        // The range is a distance when the x axis type is 1 and seconds otherwise.
        int range = this.xAxisType == 1 ? this.distanceRange : this.timeRange;
        // An offset of -1 asks the builder for the latest data instead of a scrolled position.
        int offset = this.followLatest ? -1 : this.scrollOffset;
        Vector vector = seriesPointBuilder.buildPoints(this.xAxisType, this.yAxisType, offset, range, this.autoScale);
        int maxValue = seriesPointBuilder.getMaxValue();
        int minValue = seriesPointBuilder.getMinValue();
        int startTime = seriesPointBuilder.getStartTime();
        int endTime = seriesPointBuilder.getEndTime();
        Vector samples = new Vector();
        if (this.yAxisType == 2) {
            SeriesPointBuilder pointSampler = new SeriesPointBuilder(sessionController.getCache().getRoute(), sessionController.getSink());
            offset = this.followLatest ? -1 : this.scrollOffset;
            samples = pointSampler.computePoints(this.xAxisType, this.yAxisType, offset, range, this.autoScale);
            if (samples != null && samples.size() > 0) {
                // If the builder reported no span (both ends 0), the sampler's span is used
                // instead.
                if (startTime == 0 && endTime == 0) {
                    startTime = pointSampler.getStartTime();
                    endTime = pointSampler.getEndTime();
                }
                // An unlimited range widens the time span to cover both the builder's points and
                // the sampler's points.
                if (range == Integer.MAX_VALUE) {
                    startTime = Math.min(startTime, pointSampler.getStartTime());
                    endTime = Math.max(endTime, pointSampler.getEndTime());
                }
                if (vector == null || vector.size() == 0) {
                    // These bounds are only placeholders so that the two checks below overwrite
                    // them with the sampler's values when the builder produced no points.
                    maxValue = -100;
                    minValue = 8_000;
                }
                if (maxValue < pointSampler.getMinValue()) {
                    maxValue = pointSampler.getMinValue();
                }
                if (minValue > pointSampler.getMaxValue()) {
                    minValue = pointSampler.getMaxValue();
                }
            }
        }
        switch (ActivityTypes.ordinal(this.yAxisType)) {
            case 1: {
                label = Translations.getLine(25) + " " + UnitFormat.elevationUnitLabel();
                break;
            }
            case 0: {
                label = Translations.getLine(63) + " " + UnitFormat.speedUnitLabel();
                break;
            }
            case 6: {
                label = Translations.getLine(330) + " " + UnitFormat.paceUnitLabel();
                break;
            }
            case 4: {
                label = Translations.getLine(652);
                break;
            }
            case 3: {
                label = Translations.getLine(386);
                break;
            }
            case 5: {
                StringBuilder temperatureLabel = new StringBuilder();
                ReportFormat.appendLocalized(642, temperatureLabel, " ");
                int distanceMode = UnitFormat.distanceMode;
                label = temperatureLabel.append("\u00b0C").toString();
                break;
            }
            case 2: {
                StringBuilder stringBuilder = new StringBuilder();
                ReportFormat.appendLocalized(641, stringBuilder, " ");
                int distanceMode = UnitFormat.distanceMode;
                label = stringBuilder.append("bpm").toString();
                break;
            }
            default: {
                label = "";
            }
        }
        String format = "0";
        int divisor = 1;
        // Axis types 1, 4, 5 and 6 are drawn with one decimal and divisor 10; type 7 uses a
        // minutes:seconds pattern with divisor 100.
        if (this.yAxisType == 1 || this.yAxisType == 4 || this.yAxisType == 6 || this.yAxisType == 5) {
            divisor = 10;
            format = "0.0";
        }
        if (this.yAxisType == 7) {
            divisor = 100;
            format = "0:00";
        }
        // current position on the x axis: distance, or elapsed seconds
        int position = this.xAxisType == 1 ? (int)SessionController.getInstance().getSink().distance : (int)(SessionController.getInstance().getSink().getStopwatch().getElapsedMillis() / 1_000L);
        canvas.drawRect(Bounds.of(this.x, this.y, this.width, this.height), this.paint);
        // The clip applies only between save and restore, so the map button is clipped to this
        // panel as well.
        canvas.save();
        canvas.clipRect(this.x, this.y, this.width + this.x, this.height + this.y);
        this.renderer.setYAxisType(this.yAxisType);
        this.renderer.setOrigin(this.x, this.y);
        this.renderer.setRange(seriesPointBuilder.getFirstRaw(), seriesPointBuilder.getSecondRaw(), seriesPointBuilder.getInterval());
        this.renderer.render(canvas, startTime, endTime, minValue, maxValue, position, vector, samples, label, this.width, this.height, this.textSize, this.xAxisType, format, divisor);
        this.mapButton.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public final void onComponent(Component component) {
        if (component == this.mapButton) {
            ActionDispatcher.getInstance().show(new DiagramConfigScreen(this), true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, boolean repeated) {
        if (keyCode == 21) {
            // The left and right keys scroll by half the visible range, so a 500 range moves 250
            // per press.
            this.scrollOffset -= (this.xAxisType == 1 ? this.distanceRange : this.timeRange) / 2;
            return true;
        }
        // Other keys are left unconsumed so they can be handled elsewhere.
        if (keyCode != 22) {
            return false;
        }
        this.scrollOffset += (this.xAxisType == 1 ? this.distanceRange : this.timeRange) / 2;
        return true;
    }

    @Override
    public final boolean onKeyPress(char c, int keyCode, boolean repeated) {
        if (keyCode == 15) {
            ActionDispatcher.getInstance().show(new DiagramConfigScreen(this), true);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouchDown(int x, int y) {
        // In offline mode touches are ignored entirely and drag state is not changed.
        if (AppConfig.offlineMode) {
            return false;
        }
        // Children such as the map button get the touch first; only an unclaimed touch inside the
        // panel starts a drag.
        if (super.onTouchDown(x, y)) {
            return true;
        }
        if (this.contains(x, y)) {
            this.dragging = true;
            this.touchStartX = x;
            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouchMove(int x, int y) {
        if (AppConfig.offlineMode) {
            return false;
        }
        if (super.onTouchMove(x, y)) {
            return true;
        }
        // Dragging has no effect while following the latest data. The pixel delta is divided by
        // the renderer's scale to turn it into axis units, and dragging right lowers the offset.
        if (this.dragging && !this.followLatest) {
            int delta = x - this.touchStartX;
            this.scrollOffset -= (int)(delta / this.renderer.getScale());
            this.touchStartX = x;
        }
        // Move events are always consumed, even when nothing scrolls.
        return true;
    }

    @Override
    public final boolean onTouchUp(int x, int y) {
        if (AppConfig.offlineMode) {
            return false;
        }
        // Dragging is cleared before the event is passed up, so it ends even if a child handles
        // the release.
        this.dragging = false;
        return super.onTouchUp(x, y);
    }

    @Override
    public final void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        // The map button is a square in the top right corner.
        this.mapButton.layout(x + width - this.buttonSize, y, this.buttonSize, this.buttonSize);
    }
}
