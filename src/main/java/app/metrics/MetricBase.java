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
	 * Taken from the skin when each metric is created.
	 */
	protected int color = Skin.getColor("infoButtonValueFG");
	protected String title;
	protected int titleResId;

	public MetricBase(String title, int titleResId) {
		this.title = title;
		this.titleResId = titleResId;
	}

	public static void setTextColor(int color) {
		sTextColor = color;
	}

	public boolean isMapTile() {
		return this instanceof SpeedDiagramMetric;
	}

	public int getRenderMode() {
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
		return color;
	}

	public int getExtraValue() {
		return 0;
	}

	public final String getLabel() {
		return Translations.getLine(titleResId);
	}

	public int getTileType() {
		return 1;
	}

	public String getValueText() {
		return Translations.getLine(titleResId);
	}

	public final String getName() {
		return title;
	}

	public String getUnit() {
		return "";
	}

	public String getSubtitle() {
		return "";
	}

	public final String formatOneDecimal(double value) {
		return oneDecimalFormat.format(value);
	}

	public final String formatTwoDecimal(double value) {
		return twoDecimalFormat.format(value);
	}

	/**
	 * True for metrics that InfoButton draws as plain text: no layer, and neither a map (9) nor a
	 * chart (10) tile.
	 */
	public boolean isPlaceholder() {
		return getLayer() == null && getTileType() != 9 && getTileType() != 10;
	}
}
