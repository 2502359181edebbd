package app.training3;

import app.dialog.ProgressDialogHelper;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import config.AppConfig;
import app.core.ActionDispatcher;
import app.core.Component;
import i18n.Translations;

/**
 * Main training menu dialog that displays options for training plan management.
 * Provides buttons for creating, editing, and managing training plans.
 */
public final class TrainingMenuDialog extends PagedListView {

	Widget addButton = new Widget("", "add", TrackColors.appendColorName(96, new StringBuilder().append("<"), ">")),
			manageButton = new Widget("", "manage", TrackColors.appendColorName(138, new StringBuilder().append("<"), ">")),
			atpiButton = new Widget("", "atpi", TrackColors.appendColorName(105, new StringBuilder().append("<"), ">"));
	RulerWidget planLabel = new RulerWidget("", null, "");

	/**
	 * Constructs the training menu dialog with title and menu items.
	 */
	public TrainingMenuDialog() {
		super("", Translations.getLine(439) + " " + Translations.getLine(592),
				"-", Translations.getLine(73),
				null);

		addItem(new RulerWidget("", null, TrackColors.appendColorName(137, new StringBuilder(), ":")));
		addItem(addButton);

		// The manage and atpi buttons are only added when AppConfig.retryCount is at least 6.
		// Otherwise onComponent never receives them, and the menu holds just the header and the
		// add button.
		if (AppConfig.retryCount >= 6) {
			addItem(new RulerWidget("", null, ""));
			addItem(new RulerWidget("", null, TrackColors.appendColorName(98, new StringBuilder(), ":")));
			String title = SessionController.getInstance().getExporter().title;
			// A null or empty plan title falls back to a translated placeholder, so the plan row
			// never shows blank.
			if (title == null || title.length() == 0) {
				title = Translations.getLine(74);
			}
			planLabel.setLabel(title);
			planLabel.setTextStyle(2);
			addItem(planLabel);
			addItem(manageButton);
			addItem(atpiButton);
		}
	}

	/**
	 * Handles user interactions with menu items.
	 * @param widget Component that was selected
	 */
	@Override
	public final void onComponent(Component widget) {
		// The add, manage and atpi actions all go through UpgradeDialog.showUpgradeDialog(). When
		// it returns true, no screen is opened.
		if (widget == addButton) {
			if (UpgradeDialog.showUpgradeDialog()) {
				return;
			}
			ActionDispatcher.getInstance().show(new ManualTrainingDialog(null), true);
			return;
		} else if (widget == manageButton) {
			if (UpgradeDialog.showUpgradeDialog()) {
				return;
			}
			ActionDispatcher.getInstance().show(new TrainingLogDialog2(), true);
			return;
		} else if (widget == leftButton) {
			TrainingLogCalendar tlc = TrainingLogCalendar.getInstance();
			ActionDispatcher.getInstance().show(tlc, true);
			ProgressDialogHelper.showProgress();
			(new TrainingLogRefreshThread()).start();
			return;
		} else if (widget == atpiButton) {
			if (UpgradeDialog.showUpgradeDialog()) {
				return;
			}
			ActionDispatcher.getInstance().show(new TrainingPlanItemScreen(null), true);
			return;
		}

		// Anything not handled above, such as the scroll buttons, goes to the PagedListView base.
		super.onComponent(widget);
	}

	/**
	 * Handles hardware key presses (back button support).
	 * @param key Key code
	 * @param keyAction Action type
	 * @param shifted Whether shift modifier is active
	 * @return true if the key press was handled
	 */
	@Override
	public final boolean onKeyPress(char key, int keyAction, boolean shifted) {
		// Key action 4 is handled like the on-screen left button. Without a left button the key
		// falls through to the base class.
		if (keyAction == 4) {
			if (this.leftButton != null) {
				this.leftButton.notifyListener();
				return true;
			}
		}
		return super.onKeyPress(key, keyAction, shifted);
	}
}
