package app.host;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs a HostActivity, which only hosts a flow started for a result: the result goes back to
 * whoever started the activity, which then closes. Coming back to it without a result (the user
 * left the flow) closes it as cancelled.
 */
final class HostController {
    private final HostActivity activity;
    private boolean resumedBefore;

    HostController(HostActivity activity) {
        this.activity = activity;
    }

    /**
     * A result arrives before the resume that follows it; the activity is then already finishing.
     */
    final void resume() {
        if (resumedBefore && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
        resumedBefore = true;
    }

    final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        activity.setResult(resultCode, data);
        activity.finish();
    }
}
