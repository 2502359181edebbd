package app.metricselect;

import app.metrics.MetricBase;
import app.metrics.MetricCategory;
import app.metrics.MetricRegistry;
import app.select.RulerWidget;
import app.select.Widget;
import app.ui.PagedListView;
import i18n.Translations;

import java.util.List;
import java.util.Vector;

/**
 * Picks what one data field shows: the metrics by category, each row named by its metric id. A
 * row sends "selectIB:<field key>:<metric id>"; the back button sends "selectIB:<field key>",
 * which stores nothing. With textOnly only the metrics drawn as plain text are offered, for a
 * display that shows no maps, charts or panels, such as the watch.
 */
public final class MetricSelectScreen extends PagedListView {

    public MetricSelectScreen(String key, boolean textOnly) {
        super("selectIB:" + key, Translations.getLine(581), selected(key), Translations.getLine(73), null);
        MetricRegistry registry = MetricRegistry.getInstance();
        for (MetricCategory category : (List<MetricCategory>) registry.getCategories()) {
            addItem(new RulerWidget("", null, category.getText() + ":"));
            for (String id : (Vector<String>) registry.getIdsInCategory(category.getKey())) {
                MetricBase metric = registry.findDefinition(id);
                if (!textOnly || metric.isSummary()) {
                    addItem(new Widget(id, null, metric.getLabel()));
                }
            }
        }
    }

    /**
     * The metric the field shows now, which the list starts at; null for a key that names no
     * stored field.
     */
    static String selected(String key) {
        MetricBase current = MetricRegistry.getInstance().resolveDefinition(key);
        return current != null ? current.getName() : null;
    }
}
