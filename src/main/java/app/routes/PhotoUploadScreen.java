/*
 * Lets the user pick images for a TrainingProfile and then, on a background thread, checks the
 * stored credentials and shares the profile through CourseShare with a progress bar. The image
 * selection lives in the shared ImagePicker singleton, which the constructor clears; refreshCounts
 * reads it before every draw and after pick or clear so the count text, the clear button and the
 * thumbnail grid follow it. workoutSaved marks that the upload thread has begun, and cancelled is
 * set when the user leaves after that point; run checks it around the credential steps.
 */
package app.routes;

import android.graphics.Canvas;
import app.core.ActionDispatcher;
import app.core.Component;
import app.panel.BasePanel;
import app.share.CourseShare;
import app.share.ImagePicker;
import app.training2.TrainingProfile;
import app.ui.TextPanel;
import app.ui.widgets.BitmapGrid;
import app.ui.widgets.ProgressBar;
import app.upload.AuthClient;
import app.widget.LabelButton;
import java.util.LinkedList;
import widget.TextLabel;

public final class PhotoUploadScreen extends TextPanel implements Runnable {

    ProgressBar imageList = new ProgressBar();
    TextLabel categoryLabel = new TextLabel(i18n.Translations.getLine(899));
    LabelButton pickImageButton = new LabelButton("pickImage", i18n.Translations.getLine(900));
    LabelButton clearButton = new LabelButton("clearPics", i18n.Translations.getLine(901));
    BitmapGrid imageGrid = new BitmapGrid(ActionDispatcher.dp(30));
    TextLabel countLabel = new TextLabel("");
    Thread uploadThread;

    CourseShare servicePlayer = null;
    TrainingProfile course2;

    boolean workoutSaved = false;
    boolean cancelled = false;

    public PhotoUploadScreen(TrainingProfile workout) {
        super("", i18n.Translations.getLine(897).replace('|', ' '), i18n.Translations.getLine(895), i18n.Translations.getLine(88), new BasePanel());
        setBackgroundColor(app.skin.Skin.backgroundColor);
        screen.setBackgroundColor(itemColor);
        screen.add(categoryLabel);
        screen.add(imageList);
        pickImageButton.setListener(this);
        screen.add(pickImageButton);
        clearButton.setListener(this);
        clearButton.setEnabled(false);
        screen.add(clearButton);
        screen.add(countLabel);
        screen.add(imageGrid);
        course2 = workout;
        // Clears the picker so images left in the singleton from an earlier use are not counted.
        ImagePicker.getInstance().clear();
    }

    private void refreshCounts() {
        // The list from getImageUris is cast to LinkedList to count it, so that is the type the
        // picker must return.
        int imageCount = ((LinkedList)ImagePicker.getInstance().getImageUris()).size();
        clearButton.setEnabled(imageCount > 0);
        // The translated text's "$n" is replaced by the count, e.g. 3 images turn "$n pictures"
        // into "3 pictures".
        countLabel.setText(i18n.Translations.getLine(902).replace("$n", String.valueOf(imageCount)));
        imageGrid.setBitmaps(ImagePicker.getInstance().getBitmaps());
    }

    public final void onComponent(Component component) {
        // The upload starts only while workoutSaved is false; the button is disabled here and
        // workoutSaved is set as soon as run begins.
        if(component == primaryButton && !workoutSaved) {
            primaryButton.setEnabled(false);
            uploadThread = new Thread(this);
            uploadThread.setName("upload");
            uploadThread.start();
        }

        // Only picking and clearing reach refreshCounts; every other component, the primary button
        // included, returns from the else branch.
        if(component == pickImageButton) {
            ImagePicker.getInstance().launchPicker(false);
        } else if(component == clearButton) {
            ImagePicker.getInstance().clear();
        } else {
            if(component == secondaryButton && listener != null) {
                // After the upload has begun, leaving marks it cancelled, swaps in a fresh
                // progress bar, cancels the CourseShare if it exists and interrupts the thread
                // before the listener is told.
                if(workoutSaved) {
                    cancelled = true;
                    imageList = new ProgressBar();
                    if(servicePlayer != null) {
                        servicePlayer.cancel();
                        if(uploadThread != null) {
                            try {
                                uploadThread.interrupt();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                }

                listener.onAction(id, true);
            }
            return;
        }

        refreshCounts();
    }

    public final boolean onKeyPress(char keyChar, int keyId, boolean flagValue) {
        if(keyId != 4 || secondaryButton == null) {
            return super.onKeyPress(keyChar, keyId, flagValue);
        } else {
            secondaryButton.notifyListener();
            return true;
        }
    }

    public final void onDraw(Canvas canvas) {
        // Refreshed before each draw so images added by the picker show up without a separate
        // event.
        refreshCounts();
        super.onDraw(canvas);
    }

    public final void run() {
        // Set first so a back press during authentication takes the cancel path.
        workoutSaved = true;
        if(!cancelled) {
            String username = app.session.SessionController.getInstance().getRecorder().userName;
            String password = app.session.SessionController.getInstance().getRecorder().password;
            // Missing credentials stop the upload with a message before any network call.
            if(username == null || password == null || username.length() == 0 || password.length() == 0) {
                ActionDispatcher.getInstance().showMessage(i18n.Translations.getLine(205), i18n.Translations.getLine(206));
                return;
            }

            String error = (new AuthClient()).authenticate(username, password, 1);
            // An authentication error is shown and stops the upload only if the user has not
            // cancelled meanwhile.
            if(error != null && !cancelled) {
                ActionDispatcher.getInstance().showMessage(i18n.Translations.getLine(205), error);
                return;
            }
        }

        servicePlayer = new CourseShare();
        // imageList is the progress bar laid out under the category label.
        servicePlayer.shareCourse(course2, imageList);
    }

    public final void layout(int left, int top, int width, int height) {
        super.layout(left, top, width, height);
        int margin = ActionDispatcher.dp(4);
        categoryLabel.layout(screen.getX() + margin, screen.getTop() + margin, screen.getWidth() - 2 * margin, ActionDispatcher.dp(75));
        imageList.layout(screen.getX() + margin, categoryLabel.getHeight() + categoryLabel.getTop(), screen.getWidth() - 2 * margin, ActionDispatcher.dp(30));
        // The two buttons share one row, each half the width less two margins: on a 400-pixel
        // screen with a 10-pixel margin each is 180 wide, pick at x+10 and clear at x+210.
        pickImageButton.layout(screen.getX() + margin, margin * 2 + (imageList.getHeight() + imageList.getTop()), screen.getWidth() / 2 - 2 * margin, ActionDispatcher.dp(30));
        clearButton.layout(screen.getWidth() / 2 + (screen.getX() + margin), margin * 2 + (imageList.getHeight() + imageList.getTop()), screen.getWidth() / 2 - 2 * margin, ActionDispatcher.dp(30));
        countLabel.layout(screen.getX() + margin, pickImageButton.getHeight() + pickImageButton.getTop(), screen.getWidth() - 2 * margin, ActionDispatcher.dp(30));
        // The grid takes the height left between the count label and the bottom bar.
        imageGrid.layout(screen.getX() + margin, countLabel.getHeight() + countLabel.getTop(), screen.getWidth() - 2 * margin, height - countLabel.getTop() - countLabel.getHeight() - bottomBar.getHeight());
    }
}
