/*
 * Shows a modal promotion dialog for the paid version and opens its store page. Callers use
 * showUpgradeDialog as a gate: it returns true when the dialog appeared so the caller stops its
 * action, and false when the action may go on. setContext must be called before either method
 * works; without it showUpgradeDialog returns false. The dialog is kept in a static field so the
 * two button listeners can close it.
 */
package app.training3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.text.Localizer;
import de.alsanor.rungps_lite.R;
import config.AppConfig;
import i18n.Translations;

public final class UpgradeDialog {

    /**
     * Set on every display; both button listeners call cancel on it.
     */
    static AlertDialog dialog;

    private static Context context;

    @SuppressLint("NewApi")
    public static boolean showUpgradeDialog() {

        // Once AppConfig.retryCount is above 4 the dialog is skipped and callers go ahead with
        // their action.
        if (AppConfig.retryCount > 4)
            return false;

        if (context == null)
            return false;

        // The app and store placeholders in the text are replaced before it is formatted and shown
        // as HTML.
        String txt = android.support.v4.media.l_2.a(Translations
                .getLine(853)
                .replace("$app$", "Fitness Logbook")
                .replace("$appStore$", "Google Play"), "<br/><br/>").toString();

        txt = Localizer.format(878, new StringBuilder(txt));

        TextView view = new TextView(context);
        view.setText(Html.fromHtml("<html>" + txt + "</html>"));
        // LinkMovementMethod makes links in the HTML text respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.MyAlertDialogTheme);

        builder.setTitle("Fitness Logbook / Logbook PRO");

        builder.setView(view);
        builder.setIcon(R.drawable.ic_launcher);

        // Not cancelable, so only the two buttons close it, and both do so through the static
        // dialog field.
        builder.setCancelable(false);
        builder.setPositiveButton("Google Play", new StoreClickListener());
        builder.setNegativeButton(Translations
                .getLine(73),
                new CancelClickListener());

        dialog = builder.show();

        // The window background is made fully transparent so only the dialog theme's own drawing
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        return true;
    }

    public static void setContext(Context context) {
        UpgradeDialog.context = context;
    }

    public static void openStore() {

        try {
            // First tries the store's own URI scheme; if no activity handles it, the same page
            // opens as a web address.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.example.fitnesslogbook.pro"));

            // A null context here, from setContext never being called, would throw.
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=com.example.fitnesslogbook.pro"));
            context.startActivity(intent);
        }

    }

}
