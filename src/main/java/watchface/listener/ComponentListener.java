/*
 * Single-method callback interface that receives an app.core Component.
 */
package watchface.listener;

import app.core.Component;

public interface ComponentListener {
    void onComponent(Component component);
}
