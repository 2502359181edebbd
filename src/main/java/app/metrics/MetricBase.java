package app.metrics;

import java.text.DecimalFormat;

import android.graphics.Color;

import app.metric.SpeedDiagramMetric;
import app.skin.Skin;
import app.panel.BasePanel;
import i18n.Translations;

/**
 * Represents a training metric.
 */
public abstract class MetricBase {

	/**
	 * Shared by all metrics. DecimalFormat is not synchronized, so these formatters must be used
	 * from only one thread at a time.
	 */
	static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
	static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

	protected static int sTextColor = Color.WHITE;

	/**
	 * Index of the lap whose snapshot the lap metrics show. RoutePagerView pages through it; an
	 * index past the last lap shows the lap in progress.
	 */
	public static int selectedLap;

	/**
	 * Taken from the skin when each metric is created.
	 */
	protected int infoButtonColor = Skin.getColor("infoButtonValueFG");
	protected String title;
	protected int titleResId;

	public MetricBase(String title, int titleResId) {
		this.title = title;
		this.titleResId = titleResId;
	}

	public static void setTextColor(int color) {
		sTextColor = color;
	}

	/**
	 * MetricRegistry calls this before it builds the metrics: a new registry starts on the first
	 * lap.
	 */
	public static void init() {
		selectedLap = 0;
	}

	/**
	 * For a chart tile: true limits the values to the range of its view mode.
	 */
	public boolean hasDiagram() {
		return this instanceof SpeedDiagramMetric;
	}

	/**
	 * For a chart tile: the view mode, which picks the series and its unit.
	 */
	public int getSpan() {
		return 2;
	}

	/**
	 * Subclasses with their own panel override this. A non-null layer makes InfoButton hand
	 * drawing and input to it.
	 */
	public BasePanel getLayer() {
		return null;
	}

	public int getValueColor() {
		return infoButtonColor;
	}

	/**
	 * For a map tile: the zoom level; 0 fits the whole track.
	 */
	public int getHeight() {
		return 0;
	}

	/**
	 * The metric's fixed name, as the lists of metrics show it.
	 */
	public final String getFallbackValue() {
		return Translations.getLine(titleResId);
	}

	/**
	 * The tile type, an index into ChartStyles.colorNames: 9 draws a map, 10 a chart, the others
	 * a value on a tile of that colour.
	 */
	public int getWidth() {
		return 1;
	}

	/**
	 * The title on the tile; a sensor metric shows its device's name there.
	 */
	public String getLabel() {
		return Translations.getLine(titleResId);
	}

	public final String getName() {
		return title;
	}

	public String getUnitText() {
		return "";
	}

	/**
	 * The value, drawn large on the tile.
	 */
	public String getValue() {
		return "";
	}

	public final String formatValue(double value) {
		return oneDecimalFormat.format(value);
	}

	public final String formatDecimal(double value) {
		return twoDecimalFormat.format(value);
	}

	/**
	 * True for metrics that InfoButton draws as plain text: no layer, and neither a map (9) nor a
	 * chart (10) tile.
	 */
	public boolean isSummary() {
		return getLayer() == null && getWidth() != 9 && getWidth() != 10;
	}
}
