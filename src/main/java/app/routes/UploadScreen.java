/*
 * Lets the user send one training, or in batch mode every recent training not yet sent, to a
 * chosen destination, optionally with scanned or hand-picked images. Widget events reach
 * onComponent, which re-lays out the options or starts run() on its own thread. run() maps the
 * selected destination to an upload type, authenticates where one is needed, drives a
 * TrackUploader for each training and sets that destination's flag on success. The running and
 * cancelled fields are shared by the two threads: the secondary button sets cancelled and stops
 * the current upload, and run() checks it between steps.
 */
package app.routes;

import android.graphics.Canvas;

import app.select.CheckBoxWidget;
import app.select.SelectButton;
import app.session.SessionController;
import app.share.ImagePicker;
import app.skin.Skin;
import app.training2.TrainingProfile;
import app.training2.TrainingStore;
import app.ui.TextPanel;
import app.ui.widgets.BitmapGrid;
import app.ui.widgets.ProgressBar;
import app.upload.AuthClient;
import app.upload.TrackUploader;
import app.widget.LabelButton;
import app.core.ActionDispatcher;
import app.core.Component;
import geo.GeoMath;
import i18n.Translations;
import app.panel.BasePanel;
import watchface.listener.ActionListener;
import widget.TextLabel;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

public final class UploadScreen extends TextPanel implements Runnable {
   /**
    * The training sent in single mode, set by the constructor; in batch mode run() points it at
    * each training in turn.
    */
   TrainingProfile currentTraining;
   Thread uploadThread;
   TrackUploader currentUpload;
   /**
    * Set at the start of run() and read on the UI thread to tell "start" apart from "cancel".
    */
   boolean running = false;
   /**
    * Set only by the secondary button while an upload runs; run() stops its batch loop and
    * suppresses its result dialogs once this is true.
    */
   boolean cancelled = false;
   boolean batchMode = false;
   TextLabel statusText = new TextLabel("");
   CheckBoxWidget scanImagesCheck = new CheckBoxWidget("scanImages", Translations.getLine(421));
   CheckBoxWidget pickImagesCheck = new CheckBoxWidget("pickImages", Translations.getLine(904));
   String[] destinations;
   SelectButton destinationChoice;
   ProgressBar progressBar;
   TextLabel hintLabel;
   LabelButton pickImageButton;
   LabelButton clearPicsButton;
   BitmapGrid previewPanel;
   /**
    * True only when the first destination (index 0) is selected; layout() then shows the image
    * check boxes.
    */
   boolean showOptions;

   @Override
   public final void onComponent(Component source) {
      this.scanImagesCheck.setChecked(false);
      this.destinationChoice.setChecked(false);
      // Toggling either check box changes which widgets are visible, so layout is redone with the
      // current bounds.
      if(source == this.scanImagesCheck || source == this.pickImagesCheck) {
         this.layout(this.x, this.y, this.width, this.height);
      } else if(source == this.pickImageButton) {
         ImagePicker.getInstance().launchPicker(true);
         // Refreshes the clear button and preview from the picker's current list.
         this.updateButtons();
      } else if(source == this.clearPicsButton) {
         ImagePicker.getInstance().clear();
         this.updateButtons();
      } else if(source == this.destinationChoice) {
         // Image options belong only to destination index 0, so leaving it also unticks the scan
         // option before the layout hides it.
         this.showOptions = this.destinationChoice.getSelectedIndex() == 0;
         if(!this.showOptions) {
            this.scanImagesCheck.setChecked2(false);
         }

         this.layout(this.x, this.y, this.width, this.height);
      } else if(source == this.primaryButton && !this.running) {
         // The button is disabled at once so a press arriving before run() sets running cannot
         // start a second thread.
         this.primaryButton.setEnabled(false);
         this.uploadThread = new Thread(this);
         this.uploadThread.setName("upload");
         this.uploadThread.start();
      }

      if(source == this.secondaryButton && this.listener != null) {
         // While an upload runs, cancelling marks the flag, tells the uploader to stop and
         // interrupts the thread so that a blocking call can return early.
         if(this.running) {
            this.cancelled = true;
            this.progressBar = new ProgressBar();
            if(this.currentUpload != null) {
               this.currentUpload.cancel();
               if(this.uploadThread != null) {
                  try {
                     this.uploadThread.interrupt();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         ActionListener actionListener = this.listener;
         String action = "";
         // In single mode the listener gets "trainingInfo:<dir>" so it can show that training; in
         // batch mode, or with no training, the action is empty.
         if(!this.batchMode && this.currentTraining != null) {
            action = "trainingInfo:" + this.currentTraining.getTrainingDir();
         }

         actionListener.onAction(action, true);
      }

   }

   @Override
   public final void run() {
      this.running = true;
      int uploadType;
      // Maps selector index to upload type: 0→1, 1→2, 2→3, 3→5, 4→6, 5→7; type 4 is never
      // produced.
      if(this.destinationChoice.getSelectedIndex() == 1) {
         uploadType = 2;
      } else {
         uploadType = 1;
      }

      if(this.destinationChoice.getSelectedIndex() == 2) {
         uploadType = 3;
      }

      if(this.destinationChoice.getSelectedIndex() == 3) {
         uploadType = 5;
      }

      if(this.destinationChoice.getSelectedIndex() == 4) {
         uploadType = 6;
      }

      if(this.destinationChoice.getSelectedIndex() == 5) {
         uploadType = 7;
      }

      // The chosen destination name is saved so the constructor can preselect it next time.
      if(SessionController.getInstance().getRecorder().getString("uploadDestination", null) != this.destinationChoice.getSelectedOption()) {
         SessionController.getInstance().getRecorder().setParameter("uploadDestination", this.destinationChoice.getSelectedOption());
      }

      // Only types 1 and 2 need an account; type 2 uses its own credentials instead of the general
      // ones.
      if(uploadType != 3 && uploadType != 5 && uploadType != 6 && uploadType != 7 && !this.cancelled) {
         String user = SessionController.getInstance().getRecorder().userName;
         String password = SessionController.getInstance().getRecorder().password;
         if(uploadType == 2) {
            user = SessionController.getInstance().getRecorder().gpsiesUserName;
            password = SessionController.getInstance().getRecorder().gpsiesPassword;
         }

         // Empty or missing credentials end run() after a message, before any network call.
         if(user == null || password == null || user.length() == 0 || password.length() == 0) {
            ActionDispatcher.getInstance().showMessage(Translations.getLine(205), Translations.getLine(206));
            return;
         }

         // authenticate returns null on success or an error text to show; a cancel during
         // authentication suppresses the message but still returns.
         String error = (new AuthClient()).authenticate(user, password, uploadType);
         if(error != null && !this.cancelled) {
            ActionDispatcher.getInstance().showMessage(Translations.getLine(205), error);
            return;
         }
      }

      if(this.batchMode) {
         // The batch window first covers the last three months (Calendar field 2 is MONTH) up to
         // one day ahead (field 6 is DAY_OF_YEAR).
         Calendar from = Calendar.getInstance();
         from.add(2, -3);
         Calendar to = Calendar.getInstance();
         to.add(6, 1);
         Vector trainings = TrainingStore.loadTrainings(from, to);
         if(trainings.size() > 1) {
            // Only the oldest training in the window is tested; if it still needs sending, the
            // start moves three years further back (field 1 is YEAR) and the list is reloaded.
            TrainingProfile first = (TrainingProfile)trainings.get(0);
            first.finish();
            // the recent trainings are still pending, so look further back
            if(first.loadXml(null) && !isSkipped(first, uploadType)) {
               from.add(1, -3);
               trainings = TrainingStore.loadTrainings(from, to);
            }
         }

         // The session's live training is used in place of a loaded copy when their directories
         // match, so flags and entries change on the object the session holds.
         TrainingProfile activeTraining = SessionController.getInstance().getSink();
         String loadMessages = "";
         ProgressBar batchProgress = new ProgressBar();
         int processed = 0;
         int failed = 0;
         int uploaded = 0;

         // Each iteration checks cancelled first, so a cancel takes effect between trainings, not
         // in the middle of one.
         for(TrainingProfile training : (Vector<TrainingProfile>)trainings) {
            if(this.cancelled) {
               break;
            }

            ++processed;
            // Progress counts trainings, not bytes: the 2nd of 8 sets 2*100/8 = 25 percent; the
            // per-track progress goes to batchProgress instead.
            this.progressBar.setPercent(processed * 100 / trainings.size());
            if(activeTraining.getTrainingDir() != null && activeTraining.getTrainingDir().equals(training.getTrainingDir())) {
               this.currentTraining = activeTraining;
            } else {
               this.currentTraining = training;
            }

            // Locking the training keeps other code that synchronizes on the same object from
            // touching it during finish, upload and the flag update.
            synchronized(this.currentTraining) {
               this.currentTraining.finish();
               if(this.currentTraining.loadXml(null) && !isSkipped(this.currentTraining, uploadType)) {
                  // Entries are loaded only when not already in memory; any message from the load
                  // is kept for the final summary.
                  if(this.currentTraining.getEntries().size() == 0) {
                     String entriesMessage = this.currentTraining.loadEntries();
                     if(entriesMessage != null) {
                        loadMessages = loadMessages + entriesMessage + " \n\n";
                     }
                  }

                  // Fensanex trainings without a start point are passed over without counting as
                  // failed.
                  if(uploadType != 5 || this.currentTraining.hasStartPoint()) {
                     // A training with no data is marked as sent without uploading, so it is not
                     // offered again and is counted neither as uploaded nor as failed.
                     if(!this.currentTraining.hasData()) {
                        if(uploadType == 1) {
                           this.currentTraining.notUploadedYet = false;
                        } else if(uploadType == 2) {
                           this.currentTraining.notUploadedGpsIes = false;
                        } else if(uploadType == 3) {
                           this.currentTraining.notUploadedOsm = false;
                        } else if(uploadType == 5) {
                           this.currentTraining.notUploadedFensanex = false;
                        } else if(uploadType == 6) {
                           this.currentTraining.notUploadedGoogleFit = false;
                        } else if(uploadType == 7) {
                           this.currentTraining.notUploadedDropbox = false;
                        }
                     } else {
                        // Speeds are recomputed and the XML saved before the upload, so the
                        // uploader reads current values from disk.
                        this.currentTraining.updateSpeeds((new Date()).getTime());
                        String gpsiesUser;
                        if(uploadType == 2) {
                           gpsiesUser = SessionController.getInstance().getRecorder().gpsiesUserName;
                        } else {
                           gpsiesUser = null;
                        }

                        this.currentTraining.saveXml(gpsiesUser);
                        // Batch uploads never include hand-picked images (the fourth argument is
                        // false); only the scan option applies.
                        this.currentUpload = new TrackUploader(this.currentTraining, batchProgress, this.scanImagesCheck.isChecked(), false, uploadType);
                        boolean success = this.currentUpload.upload();
                        if(success) {
                           ++uploaded;
                           if(uploadType == 1) {
                              this.currentTraining.notUploadedYet = false;
                           } else if(uploadType == 2) {
                              this.currentTraining.notUploadedGpsIes = false;
                           } else if(uploadType == 3) {
                              this.currentTraining.notUploadedOsm = false;
                           } else if(uploadType == 5) {
                              this.currentTraining.notUploadedFensanex = false;
                           } else if(uploadType == 7) {
                              this.currentTraining.notUploadedDropbox = false;
                           } else if(uploadType == 6) {
                              this.currentTraining.notUploadedGoogleFit = false;
                           }

                           // Saved again so the cleared not-uploaded flag persists.
                           this.currentTraining.saveXml(null);
                        } else {
                           ++failed;
                        }

                        // Entries are dropped and the list trimmed after each training, so only
                        // one training's points are held in memory at a time.
                        this.currentTraining.getEntries().clear();
                        this.currentTraining.getEntries().trimToSize();
                     }
                  }
               }
            }
         }

         if(!this.cancelled) {
            // Fills the summary template: with 3 uploaded, 5 loaded and 1 failed, "$u", "$n" and
            // "$f" become "3", "5" and "1"; $n counts every loaded training, including skipped
            // ones.
            String summary = Translations.getLine(501).replace("$u", "" + uploaded).replace("$n", "" + trainings.size()).replace("$f", "" + failed);
            if(uploadType == 2) {
               summary = summary + "\n\n" + Translations.getLine(798);
            }

            if(!loadMessages.isEmpty()) {
               summary = summary + "\n\n" + loadMessages;
            }

            ActionDispatcher.getInstance().showMessage("", Translations.getLine(500), summary);
         }
      } else {
         // Single mode sends currentTraining, which the constructor took from the argument or from
         // the session.
         synchronized(this.currentTraining) {
            this.currentTraining.finish();
            String entriesMessage = null;
            if(this.currentTraining.getEntries().size() == 0) {
               entriesMessage = this.currentTraining.loadEntries();
            }

            this.currentTraining.updateSpeeds(GeoMath.now());
            String gpsiesUser;
            if(uploadType == 2) {
               gpsiesUser = SessionController.getInstance().getRecorder().gpsiesUserName;
            } else {
               gpsiesUser = null;
            }

            this.currentTraining.saveXml(gpsiesUser);
            // Unlike batch mode, the picked-images option is passed on here.
            this.currentUpload = new TrackUploader(this.currentTraining, this.progressBar, this.scanImagesCheck.isChecked(), this.pickImagesCheck.isChecked(), uploadType);
            boolean success = this.currentUpload.upload();
            if(success) {
               if(uploadType == 1) {
                  this.currentTraining.notUploadedYet = false;
               } else if(uploadType == 2) {
                  this.currentTraining.notUploadedGpsIes = false;
               } else if(uploadType == 3) {
                  this.currentTraining.notUploadedOsm = false;
               } else if(uploadType == 5) {
                  this.currentTraining.notUploadedFensanex = false;
               } else if(uploadType == 6) {
                  this.currentTraining.notUploadedGoogleFit = false;
               } else if(uploadType == 7) {
                  this.currentTraining.notUploadedDropbox = false;
               }

               this.currentTraining.saveXml(null);
            }

            if(!this.cancelled) {
               String message;
               ActionDispatcher dispatcher;
               String action;
               String title;
               // On failure the uploader's own message is shown, or "unknown error" when it gives
               // none; both outcomes offer to open the training's info.
               if(!success) {
                  String uploadMessage = this.currentUpload.getMessage();
                  String reason = "unknown error";
                  if(uploadMessage != null) {
                     reason = uploadMessage;
                  }

                  dispatcher = ActionDispatcher.getInstance();
                  action = "trainingInfo:" + this.currentTraining.getTrainingDir();
                  title = Translations.getLine(424);
                  message = Translations.getLine(425) + ": " + reason;
               } else {
                  String text = Translations.getLine(426).replace("$d", this.destinationChoice.getSelectedOption());
                  if(uploadType == 2) {
                     text = text + "\n\n" + Translations.getLine(798);
                  }

                  message = text;
                  if(entriesMessage != null) {
                     message = text + "\n\n" + entriesMessage;
                  }

                  dispatcher = ActionDispatcher.getInstance();
                  action = "trainingInfo:" + this.currentTraining.getTrainingDir();
                  title = Translations.getLine(424);
               }

               dispatcher.showMessage(action, title, message);
            }
         }
      }

   }

   /**
    * Builds the widget tree, restores the last used destination and, in single mode, fixes which
    * training will be sent.
    */
   public UploadScreen(boolean batch, TrainingProfile training) {
      super("", Translations.getLine(batch ? 500 : 423), Translations.getLine(424), Translations.getLine(88), new BasePanel());
      String[] names = new String[6];
      names[0] = "GPS-Sport.net";
      names[1] = "GPSies.com";
      names[2] = "OpenStreetMap.org";
      names[3] = "Fensanex.com";
      names[4] = "Google Fit";
      names[5] = "Dropbox";
      this.destinations = names;
      this.destinationChoice = new SelectButton("", Translations.getLine(477), this.destinations, 0);
      this.progressBar = new ProgressBar();
      this.hintLabel = new TextLabel(Translations.getLine(422));
      this.pickImageButton = new LabelButton("pickImage", Translations.getLine(900));
      this.clearPicsButton = new LabelButton("clearPics", Translations.getLine(901));
      // Preview thumbnails are sized from 30 dp.
      this.previewPanel = new BitmapGrid(ActionDispatcher.dp(30));
      this.currentUpload = null;
      this.showOptions = true;
      this.running = false;
      this.cancelled = false;
      this.batchMode = batch;
      // Restoring the saved destination also restores whether the image options are shown,
      // matching the rule in onComponent.
      String savedDestination = SessionController.getInstance().getRecorder().getString("uploadDestination", null);
      if(savedDestination != null) {
         this.destinationChoice.selectOption(savedDestination);
         boolean firstDestination;
         if(this.destinationChoice.getSelectedIndex() == 0) {
            firstDestination = true;
         } else {
            firstDestination = false;
         }

         this.showOptions = firstDestination;
      }

      this.statusText.setText(Translations.getLine(batch ? 503 : 502));
      this.setBackgroundColor(Skin.backgroundColor);
      this.screen.setBackgroundColor(this.backgroundColor);
      this.screen.add(this.statusText);
      this.destinationChoice.setBackgroundColor(this.backgroundColor);
      this.destinationChoice.setListener((watchface.listener.ComponentListener) this);
      this.scanImagesCheck.setListener(this);
      this.scanImagesCheck.setBackgroundColor(this.backgroundColor);
      this.pickImagesCheck.setListener(this);
      this.pickImagesCheck.setBackgroundColor(this.backgroundColor);
      this.screen.add(this.scanImagesCheck);
      this.screen.add(this.pickImagesCheck);
      this.screen.add(this.hintLabel);
      this.screen.add(this.destinationChoice);
      this.screen.add(this.progressBar);
      this.pickImageButton.setListener(this);
      this.screen.add(this.pickImageButton);
      this.clearPicsButton.setListener(this);
      // Starts disabled; updateButtons enables it once the picker holds an image.
      this.clearPicsButton.setEnabled(false);
      this.screen.add(this.clearPicsButton);
      this.screen.add(this.previewPanel);
      // The picker is emptied when the screen is built, so images picked for an earlier upload are
      // not sent with this one.
      ImagePicker.getInstance().clear();
      if(!batch) {
         if(training == null) {
            this.currentTraining = SessionController.getInstance().getSink();
         } else {
            this.currentTraining = training;
         }
      }

   }

   /**
    * True when the training is already marked as uploaded to this destination. Fensanex also skips
    * trainings whose sport is not "running" or that are manual-only, so training.sport must not be
    * null for type 5.
    */
   private static boolean isSkipped(TrainingProfile training, int uploadType) {
      // Each upload type looks only at its own not-uploaded flag; any other type value, such as 4,
      // gives false unless a flag check above matches.
      boolean skipped;
      if(uploadType == 1 && !training.notUploadedYet) {
         skipped = true;
      } else if(uploadType == 2 && !training.notUploadedGpsIes) {
         skipped = true;
      } else if(uploadType == 3 && !training.notUploadedOsm) {
         skipped = true;
      } else if(uploadType == 5 && !training.notUploadedFensanex) {
         skipped = true;
      } else if(uploadType == 6 && !training.notUploadedGoogleFit) {
         skipped = true;
      } else if(uploadType == 7 && !training.notUploadedDropbox) {
         skipped = true;
      } else {
         skipped = false;
         // Fensanex only takes running trainings that are not manual-only
         if(uploadType == 5) {
            // Reached for type 5 only while its flag still says not uploaded, so the sport and
            // manual-only tests decide the result.
            boolean isRunning = training.sport.equals("running");
            skipped = false;
            if(!isRunning) {
               skipped = true;
            } else {
               boolean manualOnly = training.isManualOnly();
               skipped = false;
               if(manualOnly) {
                  skipped = true;
               } else {
                  boolean notUploaded = training.notUploadedFensanex;
                  skipped = false;
                  if(!notUploaded) {
                     skipped = true;
                  }
               }
            }
         }
      }

      return skipped;
   }

   /**
    * Enables the clear button only when at least one image is picked, and refreshes the preview
    * bitmaps.
    */
   private void updateButtons() {
      int imageCount = ((LinkedList)ImagePicker.getInstance().getImageUris()).size();
      LabelButton clearButton = this.clearPicsButton;
      boolean hasImages;
      if(imageCount > 0) {
         hasImages = true;
      } else {
         hasImages = false;
      }

      clearButton.setEnabled(hasImages);
      this.previewPanel.setBitmaps(ImagePicker.getInstance().getBitmaps());
   }

   @Override
   public final boolean onKeyPress(char key, int keyCode, boolean state) {
      boolean handled;
      // Key code 23 toggles the scan option, 21 and 22 are consumed with no effect, and 4 acts
      // like the secondary button (cancel/back); any other key goes to the parent.
      if(keyCode == 23) {
         CheckBoxWidget scanCheck = this.scanImagesCheck;
         boolean checked;
         if(!scanCheck.isChecked()) {
            checked = true;
         } else {
            checked = false;
         }

         scanCheck.setChecked2(checked);
         handled = true;
      } else if(keyCode != 22 && keyCode != 21) {
         if(keyCode == 4 && this.secondaryButton != null) {
            this.secondaryButton.notifyListener();
            handled = true;
         } else {
            handled = super.onKeyPress(key, keyCode, state);
         }
      } else {
         handled = true;
      }

      return handled;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      // Run on every draw, so the clear button and preview follow the picker's list at each
      // redraw, not only after this screen's own button handlers.
      this.updateButtons();
      super.onDraw(canvas);
   }

   @Override
   public final void layout(int x, int y, int width, int height) {
      // Widgets are stacked downward from the status text, with nextTop tracking the next free y;
      // hidden widgets get zero bounds so they take no space or input.
      super.layout(x, y, width, height);
      int margin = ActionDispatcher.dp(4);
      int doubleMargin = margin * 2;
      this.statusText.layout(this.screen.getX() + margin, this.screen.getTop(), this.screen.getWidth() - doubleMargin, ActionDispatcher.dp(24));
      this.destinationChoice.layout(this.screen.getX() + margin, this.statusText.getTop() + this.statusText.getHeight(), this.screen.getWidth() - doubleMargin, ActionDispatcher.dp(22));
      int nextTop = this.destinationChoice.getTop() + this.destinationChoice.getHeight() + doubleMargin;
      if(this.showOptions) {
         boolean scanImages = this.scanImagesCheck.isChecked();
         boolean pickImages = this.pickImagesCheck.isChecked();
         // The scan check box shows only while picking is off, and its hint only while scanning is
         // on, so the two image options exclude each other on screen.
         if(!pickImages) {
            this.scanImagesCheck.layout(this.screen.getX() + margin, nextTop, this.screen.getWidth() - doubleMargin, ActionDispatcher.dp(19));
            nextTop += this.scanImagesCheck.getHeight();
            if(scanImages) {
               this.hintLabel.layout(this.screen.getX() + margin, nextTop, this.screen.getWidth() - doubleMargin, ActionDispatcher.dp(60));
               nextTop += this.hintLabel.getHeight();
            } else {
               this.hintLabel.layout(0, 0, 0, 0);
            }
         } else {
            this.scanImagesCheck.layout(0, 0, 0, 0);
            this.hintLabel.layout(0, 0, 0, 0);
         }

         // Hand-picked images are never offered in batch mode or while scanning is on.
         if(this.batchMode || scanImages) {
            this.pickImagesCheck.layout(0, 0, 0, 0);
            this.pickImageButton.layout(0, 0, 0, 0);
            this.clearPicsButton.layout(0, 0, 0, 0);
            this.previewPanel.layout(0, 0, 0, 0);
         } else {
            this.pickImagesCheck.layout(this.screen.getX() + margin, nextTop, this.screen.getWidth() - doubleMargin, ActionDispatcher.dp(19));
            nextTop += this.pickImagesCheck.getHeight();
            if(pickImages) {
               int buttonTop = nextTop + margin;
               // The pick and clear buttons share one row, each about half the screen width less
               // the margins.
               this.pickImageButton.layout(this.screen.getX() + margin, buttonTop, this.screen.getWidth() / 2 - doubleMargin, ActionDispatcher.dp(30));
               LabelButton clearButton = this.clearPicsButton;
               int clearLeft = this.screen.getX() + margin;
               clearButton.layout(this.screen.getWidth() / 2 + clearLeft, buttonTop, this.screen.getWidth() / 2 - doubleMargin, ActionDispatcher.dp(30));
               int previewTop = this.pickImageButton.getHeight() + margin + buttonTop;
               // Preview height is what remains above the bottom bar less 40 dp; assuming dp(n)
               // returns n, 800 - 300 - 80 - 40 = 380 exceeds 100 and becomes 66, while a negative
               // result becomes 10.
               int previewHeight = height - previewTop - this.bottomBar.getHeight() - ActionDispatcher.dp(40);
               if(previewHeight < 0) {
                  previewHeight = 10;
               } else if(previewHeight > ActionDispatcher.dp(100)) {
                  previewHeight = ActionDispatcher.dp(66);
               }

               this.previewPanel.layout(this.screen.getX() + margin, previewTop, this.screen.getWidth() - doubleMargin, previewHeight);
               nextTop = previewTop + previewHeight;
            } else {
               this.pickImageButton.layout(0, 0, 0, 0);
               this.clearPicsButton.layout(0, 0, 0, 0);
               this.previewPanel.layout(0, 0, 0, 0);
            }
         }
      } else {
         this.pickImagesCheck.layout(0, 0, 0, 0);
         this.scanImagesCheck.layout(0, 0, 0, 0);
         this.hintLabel.layout(0, 0, 0, 0);
      }

      // The progress bar always sits below the last visible widget, whichever options are shown.
      int progressTop = nextTop + doubleMargin;
      this.progressBar.layout(this.screen.getX() + margin, progressTop, this.screen.getWidth() - doubleMargin, ActionDispatcher.dp(30));
   }
}
