package social;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareOpenGraphContent;

/**
 * Stand-in for the social network's share dialog, which is not rebuilt: it hands the shared
 * course's link to the system's share chooser.
 */
public final class OpenGraphDialog {

    final Activity activity;

    public OpenGraphDialog(Activity activity) {
        this.activity = activity;
    }

    public final void show(ShareOpenGraphContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getAction().getString("fitness:course"));
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
