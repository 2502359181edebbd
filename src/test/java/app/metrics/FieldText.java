package app.metrics;

import app.core.ActionDispatcher;
import app.core.Component;
import app.panel.BasePanel;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What the fields of the shown data screen display, as it was at the last draw: the value that a
 * field of a metric draws large, and its unit.
 */
public final class FieldText
{
    /** The value of the first field that shows the metric, or null when the screen has none. */
    public static String of(String metric) throws Exception
    {
        InfoButton field = find(ActionDispatcher.getInstance().mapScreen, metric);
        return field == null ? null : field.unitText;
    }

    /** The unit of the first field that shows the metric. */
    public static String unit(String metric) throws Exception
    {
        return find(ActionDispatcher.getInstance().mapScreen, metric).labelText;
    }

    static InfoButton find(Component c, String metric) throws Exception
    {
        if (c instanceof InfoButton && ((InfoButton) c).getInfoItem() != null
                && metric.equals(((InfoButton) c).getInfoItem().getName()))
            return (InfoButton) c;
        if (!(c instanceof BasePanel))
            return null;
        Field children = BasePanel.class.getDeclaredField("children");
        children.setAccessible(true);
        for (Component child : (List<Component>) children.get(c))
        {
            InfoButton field = find(child, metric);
            if (field != null)
                return field;
        }
        return null;
    }
}
