/*
 * Builds a catalogue of display metrics grouped into named categories, once per process through
 * getInstance. The constructor registers each category and then the metrics filed under it. Each
 * metric is keyed by its own getName() value. Screen settings map a key to a metric id held by
 * ScreenRegistry: resolveDefinition and storeSetting go through that store, while findDefinition
 * and getDefinitionOrDefault query the catalogue directly. Once registration ends, the category
 * list is sorted by MetricCategory's natural ordering.
 */
package app.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import app.screen.ScreenRegistry;

public final class MetricRegistry {
    /**
     * Created lazily by getInstance; reset clears it so the next call builds a fresh registry.
     */
    static MetricRegistry instance;
    /**
     * Maps a metric id to its category name; it is filled together with definitionsById, so both
     * hold the same keys.
     */
    HashMap categoryById = new HashMap();
    LinkedList categories = new LinkedList();
    /**
     * Maps a category name to the number given to addCategory.
     */
    HashMap categoryOrder = new HashMap();
    /**
     * Maps a metric id to its definition. A later metric with the same id replaces the earlier one
     * here and in categoryById, while ids keeps both entries.
     */
    HashMap definitionsById = new HashMap();
    /**
     * Holds ids in registration order, which getIdsInCategory preserves.
     */
    Vector ids = new Vector();

    /**
     * Nothing ties the category name to a registered category. getIdsInCategory matches the plain
     * string, so a name never passed to addCategory still collects ids but does not appear in
     * getCategories.
     */
    final void addMetric(String namedConstant, MetricBase metricBase) {
        categoryById.put(metricBase.getName(), namedConstant);
        definitionsById.put(metricBase.getName(), metricBase);
        ids.add(metricBase.getName());
    }

    public MetricRegistry() {

        // Static setup of FollowDiagramField runs before any metric object is built, including the
        // FollowDiagramField registered under heartRate.
        app.metric.FollowDiagramField.init();

        // Each block registers its category, then its metrics. The number given with the category
        // goes both to categoryOrder and to the MetricCategory object.
        addCategory("speed", 0x3f);
        addMetric("speed", new app.metric.SpeedMetric());
        // Entries built from one class with different constructor arguments stay separate only if
        // their getName() values differ; an equal name would overwrite the earlier definition.
        addMetric("speed", new app.metric.GpsSpeedMetric(1));
        addMetric("speed", new app.metric.SpeedSourceMetric(1));
        addMetric("speed", new app.metric.GpsSpeedMetric(0));
        addMetric("speed", new app.metric.SpeedSourceMetric(0));
        addMetric("speed", new app.metric.LapAvgSpeedTotalField());
        addMetric("speed", new app.metric.LapAvgSpeedActiveField());
        addMetric("speed", new app.metric.MaxSpeedMetric());
        addMetric("speed", new app.metric.LapMaxSpeedMetric());
        addMetric("speed", new app.metric.MediumMapField(1));
        addMetric("speed", new app.metric.SpeedDiagramMetric());

        addCategory("pace", 0x14a);
        addMetric("pace", new app.metric.PaceMetric());
        addMetric("pace", new app.metric.MaxPaceMetric());
        addMetric("pace", new app.metric.AvgPaceActiveMetric());
        addMetric("pace", new app.metric.AvgPaceTotalMetric());
        addMetric("pace", new app.metric.LapMaxPaceMetric());
        addMetric("pace", new app.metric.LapAvgPaceActiveField());
        addMetric("pace", new app.metric.LapAvgPaceTotalField());
        addMetric("pace", new app.metric.PaceDiagramMetric());
        // Category membership is decided only by the addMetric call, not by the class.
        // SpeedDiagramField(2) is filed under pace and SpeedDiagramField(1) under map, so moving
        // an entry means editing its call.
        addMetric("pace", new app.metric.SpeedDiagramField(2));

        addCategory("distance", 0x16);
        addMetric("distance", new app.metric.TotalDistanceField());
        addMetric("distance", new app.metric.OdoDistanceField());
        addMetric("distance", new app.metric.GSensorDistanceMetric());
        addMetric("distance", new app.metric.LapDistanceMetric());
        addMetric("distance", new app.metric.RemainingDistanceMetric());
        addMetric("distance", new app.metric.DistanceFromRouteField());
        addMetric("distance", new app.metric.DistanceToTrackpointField(0));
        addMetric("distance", new app.metric.DistanceFromCompetitorField());

        addCategory("time", 0x56);
        addMetric("time", new app.metric.TrainingTimeMetric());
        addMetric("time", new app.metric.LapTimeMetric());
        addMetric("time", new app.metric.ActiveTimeField());
        addMetric("time", new app.metric.LapActiveTimeMetric(0));
        addMetric("time", new app.metric.TimeMetric(2));
        addMetric("time", new app.metric.TimeMetric(0));
        addMetric("time", new app.metric.LapActiveTimeMetric(1));
        addMetric("time", new app.metric.VirtualLeadField());
        addMetric("time", new app.metric.TimeOfDayMetric());

        addCategory("altitude", 0x19);
        addMetric("altitude", new app.metric.AltitudeField());
        addMetric("altitude", new app.metric.BarometricAltitudeMetric());
        addMetric("altitude", new app.metric.MinAltitudeField());
        addMetric("altitude", new app.metric.MaxAltitudeMetric());
        addMetric("altitude", new app.metric.LapDescentField(1));
        addMetric("altitude", new app.metric.TotalDescentMetric());
        addMetric("altitude", new app.metric.LapMinAltitudeMetric());
        addMetric("altitude", new app.metric.LapMaxAltitudeMetric());
        addMetric("altitude", new app.metric.LapAscentField(0));
        addMetric("altitude", new app.metric.LapDescentField(0));
        addMetric("altitude", new app.metric.AltitudeGainMetric());
        addMetric("altitude", new app.metric.SlopeMetric());
        addMetric("altitude", new app.metric.MinSlopeField());
        addMetric("altitude", new app.metric.LapAscentField(1));
        addMetric("altitude", new app.metric.AscentRateMetric());
        addMetric("altitude", new app.metric.MinAscentRateField());
        addMetric("altitude", new app.metric.MaxAscentRateMetric());
        // PowerMetric appears here with 0, under gps with 1 and under calories with 2. Each call
        // adds its own id to the category named in that call.
        addMetric("altitude", new app.metric.PowerMetric(0));
        addMetric("altitude", new app.metric.DilutionMetric(0));

        addCategory("map", 0xed);
        addMetric("map", new app.metric.MapPanel());
        addMetric("map", new app.metric.SpeedDiagramField(1));
        addMetric("map", new app.metric.MediumMapField(0));
        addMetric("map", new app.metric.CadenceDiagramField(3));
        addMetric("map", new app.metric.BigOverviewMap());
        addMetric("map", new app.metric.FullMapMetric());

        addCategory("heartRate", 0x281);
        addMetric("heartRate", new app.metric.CurrentHeartRateMetric());
        addMetric("heartRate", new app.metric.HeartRateMetric(0));
        addMetric("heartRate", new app.metric.MinHeartRateField());
        addMetric("heartRate", new app.metric.MaxHeartRateMetric(1));
        addMetric("heartRate", new app.metric.HeartEfficiencyMetric(1));
        addMetric("heartRate", new app.metric.HeartEfficiencyMetric(0));
        addMetric("heartRate", new app.metric.MaxHeartRateMetric(0));
        addMetric("heartRate", new app.metric.SdnnIntervalMetric());
        addMetric("heartRate", new app.metric.LapAvgHeartRateField());
        addMetric("heartRate", new app.metric.LapMinHeartRateMetric(0));
        addMetric("heartRate", new app.metric.LapMaxHeartRateMetric());
        addMetric("heartRate", new app.metric.CadenceDiagramField(2));
        addMetric("heartRate", new app.metric.FollowDiagramField());
        addMetric("heartRate", new app.metric.HeartRateZoneMetric(0));
        addMetric("heartRate", new app.metric.HeartRateZoneMetric(1));
        addMetric("heartRate", new app.metric.HeartRateZone1Metric());
        addMetric("heartRate", new app.metric.HeartRateZone2Metric());
        addMetric("heartRate", new app.metric.HeartRateZone3Metric());
        addMetric("heartRate", new app.metric.HeartRateZone4Metric());
        addMetric("heartRate", new app.metric.LapMinHeartRateMetric(1));
        addMetric("heartRate", new app.metric.ZoneStatsMetric(0));
        addMetric("heartRate", new app.metric.HrmStateMetric());
        addMetric("heartRate", new app.metric.BatteryLifeMetric(0));

        addCategory("calories", 0xc4);
        addMetric("calories", new app.metric.CaloriesField());
        addMetric("calories", new app.metric.CalConsumptionField(1));
        addMetric("calories", new app.metric.SignalQualityMetric(1));
        addMetric("calories", new app.metric.PowerMetric(2));
        addMetric("calories", new app.metric.AvgPowerMetric());

        addCategory("cadence", 0x28c);
        addMetric("cadence", new app.metric.CadenceMetric(1));
        addMetric("cadence", new app.metric.AvgCadenceMetric());
        addMetric("cadence", new app.metric.StrideLengthMetric(0));
        addMetric("cadence", new app.metric.StrideLengthMetric(1));
        addMetric("cadence", new app.metric.MaxCadenceMetric());
        addMetric("cadence", new app.metric.LapAvgCadenceField());
        addMetric("cadence", new app.metric.LapMinCadenceMetric());
        addMetric("cadence", new app.metric.CadenceMetric(0));
        addMetric("cadence", new app.metric.CadenceDiagramField(1));
        addMetric("cadence", new app.metric.DistanceField(1));
        addMetric("cadence", new app.metric.SensorStatusField(0));
        addMetric("cadence", new app.metric.CscBatteryLifeMetric());

        addCategory("gps", 0x295);
        addMetric("gps", new app.metric.DilutionMetric(1));
        addMetric("gps", new app.metric.SensorStatusField(1));
        addMetric("gps", new app.metric.SignalQualityMetric(0));
        addMetric("gps", new app.metric.LatitudeField(1));
        addMetric("gps", new app.metric.LongitudeMetric());
        addMetric("gps", new app.metric.SmoothingBufferSizeField(1));
        addMetric("gps", new app.metric.PowerMetric(1));
        addMetric("gps", new app.metric.LatitudeField(0));
        addMetric("gps", new app.metric.SatPanelMetric());

        addCategory("interval", 0x235);
        addMetric("interval", new app.metric.IntervalNumberMetric());
        addMetric("interval", new app.metric.IntervalDataMetric());
        addMetric("interval", new app.metric.IntervalHeartRateMetric());
        addMetric("interval", new app.metric.IntervalDistanceMetric());
        addMetric("interval", new app.metric.DistanceToTrackpointField(1));
        addMetric("interval", new app.metric.TimeMetric(1));
        addMetric("interval", new app.metric.IntervalRemainingTimeMetric());

        addCategory("temperature", 0x282);
        addMetric("temperature", new app.metric.TemperatureMetric());
        addMetric("temperature", new app.metric.AvgTemperatureMetric());
        addMetric("temperature", new app.metric.MinTemperatureField());
        addMetric("temperature", new app.metric.MaxTemperatureField());
        addMetric("temperature", new app.metric.TemperatureDiagramMetric());
        addMetric("temperature", new app.metric.BatteryLifeMetric(1));

        addCategory("oximeter", 0x361);
        addMetric("oximeter", new app.metric.HeartRateMetric(1));
        addMetric("oximeter", new app.metric.CalConsumptionField(2));
        addMetric("oximeter", new app.metric.DistanceField(2));

        addCategory("misc", 0x1dc);
        addMetric("misc", new app.metric.TrainingStartStopPanel());
        addMetric("misc", new app.metric.TrainingStartStopButton());
        addMetric("misc", new app.metric.TrainingSplitButton());
        addMetric("misc", new app.metric.LapSelectMetric());
        addMetric("misc", new app.metric.DiagramField());
        addMetric("misc", new app.metric.HeadingMetric(0));
        addMetric("misc", new app.metric.AirPressureField());
        addMetric("misc", new app.metric.HeadingMetric(1));
        addMetric("misc", new app.metric.ZoneStatsMetric(1));
        addMetric("misc", new app.metric.BatteryLifeMetric2());
        addMetric("misc", new app.metric.SmoothingBufferSizeField(0));

        // Sorts the category list in place, so getCategories returns sorted order rather than
        // registration order; ids keep registration order.
        Collections.sort(categories);
    }

    /**
     * Synchronized, so concurrent first calls share one registry and the constructor runs once
     * until reset is called.
     */
    public static synchronized MetricRegistry getInstance() {
        if(instance == null) {
            instance = new MetricRegistry();
        }

        return instance;
    }

    /**
     * Returns the name unchanged. Adding the same name twice replaces its categoryOrder entry but
     * appends a second MetricCategory to the list.
     */
    final String addCategory(String namedConstant, int i) {
        categoryOrder.put(namedConstant, Integer.valueOf(i));
        MetricCategory metricCategory = new MetricCategory(namedConstant, i);
        categories.add(metricCategory);
        return namedConstant;
    }

    /**
     * Returns null for an id that was never registered, unlike getDefinitionOrDefault.
     */
    public final MetricBase findDefinition(String key) {
        return definitionsById.containsKey(key) ? (MetricBase)definitionsById.get(key) : null;
    }

    /**
     * The key is a screen setting key, not a metric id. ScreenRegistry maps it to a metric id,
     * with "empty" as the fallback when nothing is stored. The result is null when that id has no
     * registered definition.
     */
    public final MetricBase resolveDefinition(String key) {
        String value = ScreenRegistry.getInstance().getElement(key);
        if(value == null) {
            value = "empty";
        }

        return (MetricBase)definitionsById.get(value);
    }

    /**
     * Falls back to the definition registered under "empty", which is null if no metric has that
     * id.
     */
    public final MetricBase getDefinitionOrDefault(String key) {
        return definitionsById.containsKey(key) ? (MetricBase)definitionsById.get(key) : (MetricBase)definitionsById.get("empty");
    }

    /**
     * Returns null for an id that was never registered.
     */
    public final String getCategoryOf(String key) {
        return (String)categoryById.get(key);
    }

    /**
     * Scans every registered id linearly and builds a new vector on each call, keeping
     * registration order. A category with no metrics yields an empty vector.
     */
    public final Vector getIdsInCategory(String namedConstant) {
        Vector vector = new Vector();
        Iterator i = ids.iterator();

        for(String id; i.hasNext(); ) {
            id = (String)i.next();
            if(categoryById.get(id).equals(namedConstant)) {
                vector.add(id);
            }
        }

        return vector;
    }

    /**
     * Writes through to ScreenRegistry, which resolveDefinition later reads; the catalogue itself
     * is unchanged.
     */
    public final void storeSetting(String key, String value) {
        ScreenRegistry.getInstance().setElement(key, value);
    }

    /**
     * Returns the internal list itself, so any change a caller makes alters what later callers
     * see.
     */
    public final List getCategories() {
        return categories;
    }

    /**
     * Only drops the static reference. Holders of the old instance keep using it, and the next
     * getInstance rebuilds everything, including the FollowDiagramField.init call.
     */
    public final void reset() {
        instance = null;
    }

}
