/*
 * A ClickableSpan that, when clicked, forwards a click to a host AccessibilityNodeInfo as an
 * action carrying its own span id in the arguments.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibleClickableSpan extends ClickableSpan {
    private final int spanId;
    private final AccessibilityNodeInfo host;
    private final int hostAction;

    public AccessibleClickableSpan(int id, AccessibilityNodeInfo host, int hostAction) {
        this.spanId = id;
        this.host = host;
        this.hostAction = hostAction;
    }

    /**
     * Whatever handles hostAction finds the tapped span by reading the int stored under this key.
     */
    public final void onClick(View view) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        host.performAction(hostAction, arguments);
    }
}
