package app.training3;

import app.dialog.PromptDialogItem;
import app.select.RulerWidget;
import app.select.SliderWidget;
import app.select.SwipeSelectButton;
import app.select.Widget;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import app.util.AltitudeUnit;
import app.util.UnitFormat;
import app.core.ActionDispatcher;
import app.core.Component;
import i18n.Translations;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import app.text.Localizer;
import app.text.Strings;
import training.TrainingPlan;

/**
 * Dialog for creating and editing training plans.
 * Allows users to define plan metadata (title, date, duration) and manage plan items.
 * Provides options to create new, load existing, or save training plans.
 */
public final class TrainingLogDialog2 extends PagedListView {

	/**
	 * This is the session's shared plan object, so field edits change it directly, even before it
	 * is saved.
	 */
	TrainingPlan trainingPlan = SessionController.getInstance().getExporter();
	Widget planButton = new Widget("", null, "");
	RulerWidget dateLabel = new RulerWidget("", "dt", "");
	/**
	 * The ranges are day 1..31, year 2000..2100 and weeks 1..365. applyFields narrows the day
	 * range to the selected month.
	 */
	SliderWidget dayField = new SliderWidget("", Translations.getLine(100), "", 1, 1, 31),
			yearField = new SliderWidget("", Translations.getLine(102), "", 2000, 2000, 2100),
			weeksField = new SliderWidget("", Translations.getLine(103),
					Localizer.format(104, new StringBuilder().append(" ")), 1, 1, 365);
	SwipeSelectButton monthField;

	Widget  newButton = new Widget("", "newDoc", TrackColors.appendColorName(109, new StringBuilder().append("<"), ">")),
			loadButton = new Widget("", "TML", TrackColors.appendColorName(111, new StringBuilder().append("<"), ">")),
			saveButton = new Widget("", "TML", TrackColors.appendColorName(110, new StringBuilder().append("<"), ">"));

	/**
	 * Constructs the training plan management dialog.
	 * Initializes UI components with current plan data and sets up input fields.
	 */
	public TrainingLogDialog2() {
		super("trainingLogDialog",
				Translations.getLine(98),
				"-",
				Translations.getLine(148), null);

		addItem(new RulerWidget("", null, TrackColors.appendColorName(106, new StringBuilder(), ":"))); // Metadata
		planButton.setLabel(" " + (trainingPlan.title != null ? trainingPlan.title : Translations.getLine(74)));
		addItem(planButton);
		addItem(new RulerWidget("", null, " " + trainingPlan.items.size() + " " + Translations.getLine(114)));

		addItem(new RulerWidget("", null, ""));


		addItem(new RulerWidget("", null, TrackColors.appendColorName(99, new StringBuilder(), ":"))); // Plan start

		// Fields are read from a copy. The plan's startDate is only ever replaced, in applyFields.
		Calendar cal = (Calendar) trainingPlan.startDate.clone();

		yearField.setValue(cal.get(Calendar.YEAR));
		String months[] = new String[12];
		for (int i = 0; i < months.length; i++) {
			// Only the month matters here. Year 2000, day 1 and the 0-based month i give the
			// default-locale short name, e.g. i = 0 gives January's.
			months[i] = String.format("%tb", new GregorianCalendar(2000, i, 1));
		}
		monthField = new SwipeSelectButton("", Translations.getLine(101), months, cal.get(Calendar.MONTH));
		dayField.setValue(cal.get(Calendar.DATE));

		updateDateLabel();

		addItem(dateLabel);
		addItem(dayField);
		addItem(monthField);
		addItem(yearField);

		addItem(new RulerWidget("", null, ""));
		addItem(new RulerWidget("", null, TrackColors.appendColorName(107,
				new StringBuilder(), ":"))); // Duration of the plan

		// Duration is a short in the plan. Saving narrows it back with a cast, which the 365
		// maximum keeps in range.
		weeksField.setValue(trainingPlan.duration);
		addItem(weeksField);

		addItem(new RulerWidget("", null, ""));
		addItem(new RulerWidget("", null, TrackColors.appendColorName(108,
				new StringBuilder(), ":"))); // From & to file

		addItem(newButton);
		addItem(loadButton);
		addItem(saveButton);
	}

	/**
	 * Updates the date label to show current plan start date.
	 */
	final void updateDateLabel() {
		dateLabel.setLabel("  " + UnitFormat.formatDate(trainingPlan.startDate.getTimeInMillis()));
	}

	/**
	 * Applies current field values to training plan.
	 * Updates day range based on month/year selection and updates plan start date.
	 */
	final void applyFields() {
		int mi = monthField.getSelectedIndex();
		int yi = (int) yearField.getValue();

		GregorianCalendar dcal = new GregorianCalendar(yi, mi, 1);
		// The day range follows the chosen month, e.g. February 2023 gives 28 and February 2024
		// gives 29.
		int dmax = dcal.getActualMaximum(Calendar.DATE);
		dayField.setRange(1, dmax);
		// The day is read after the range is narrowed, so any clamping by the slider applies
		// first. GregorianCalendar is lenient and would otherwise roll a day such as 31 February
		// into March.
		int day =   (int) dayField.getValue();

		trainingPlan.startDate =  new GregorianCalendar(yi, mi, day);
	}

	/**
	 * Handles user interactions with plan fields and buttons.
	 * Manages plan loading, saving, and field updates.
	 * @param widget Component that was selected
	 */
	@Override
	public final void onComponent(Component widget) {
		if (widget == planButton) {
			String prompt = Translations.getLine(106);
			String title = trainingPlan.title;
			Translations.getLine(148);
			ActionDispatcher.getInstance().show(new PromptDialogItem("trainingPlanDialog",
					prompt, title), true);
			return;
		} else	if (widget ==  dayField || widget ==  monthField || widget ==  yearField) {
			// Date fields update the plan's start date at once. Nothing is saved until the left
			// button.
			applyFields();
			updateDateLabel();
			return;  // Do not update the dialog
		} else if (widget ==  weeksField) {
			return;  // Do not update the dialog
		} else if (widget == leftButton) {
				// Fields are committed before saveCurrent, and the calendar is flagged dirty after
				// it. A fresh menu dialog is built so its plan label reads the current title.
				applyFields();
				trainingPlan.duration = (short) weeksField.getValue();
				trainingPlan.saveCurrent();
				TrainingLogCalendar.getInstance().dirty = true;

				ActionDispatcher.getInstance().show(new TrainingMenuDialog(), true);
				return;
		}  else if (widget == newButton) {
			// New and load only ask a question. The action itself follows from the answer sent
			// under this id.
			ActionDispatcher.getInstance().showQuestion("newTrainingPlan",
					Translations.getLine(98),
					Translations.getLine(144));

			return;
		} else if (widget == loadButton) {
			ActionDispatcher.getInstance().showQuestion("loadTrainingPlan",
					Translations.getLine(98),
					Translations.getLine(145));
			return;
		} else if (widget == saveButton) {
			String name = trainingPlan.title;
			// A null or empty title saves nothing and shows a message instead.
			if (name != null && name.length() != 0) {
				// Titles are cut to 80 characters before the extension is added, e.g. a
				// 100-character title saves as its first 80 characters plus ".tml".
				name = name.length() > 80 ? name.substring(0, 80) : name;

				String fileName = Strings.concat(name, ".tml");

				trainingPlan.save(fileName);

				// Every path separator is shown as "/ ", e.g. "plans/a.tml" displays as "plans/
				// a.tml".
				ActionDispatcher.getInstance().showMessage("trainingPlanDialog",
						Translations.getLine(98),
						Translations.getLine(143) + ": " + AltitudeUnit.appendCharAndString(new StringBuilder().append(TrainingPlan.getPlansDirectory()), java.io.File.separatorChar,
								fileName).replace(File.separator, "/ "));
			} else {
				ActionDispatcher.getInstance().showMessage("trainingPlanDialog",
						Translations.getLine(98),
						Translations.getLine(142));
			}
			return;
		}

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
		if (keyAction == 4) {
			if (this.leftButton != null) {
				this.leftButton.notifyListener();
				return true;
			}
		}
		return super.onKeyPress(key, keyAction, shifted);
	}
}
