/*
 * Lets the user pick a date with day and year sliders and a month swipe selector, shown as items
 * of a PagedListView under a line that displays the formatted date. Every component event rebuilds
 * the Calendar from the three fields. Before that, the day slider's range is narrowed to the
 * chosen month's length. refresh then updates the displayed text and passes the date to a parent
 * that implements DateListener. The constructor reads the static labels, so setLabels must run
 * before any picker is built.
 */
package app.ui;

import app.core.Component;
import app.select.RulerWidget;
import app.select.SliderWidget;
import app.select.SwipeSelectButton;
import app.text.Strings;
import app.util.UnitFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DatePicker extends PagedListView {
	static String dayLabel;
	static String monthLabel;
	static String yearLabel;
	RulerWidget timeField = new RulerWidget("", "dt", "");
	SwipeSelectButton monthField;
	SliderWidget dayField;
	SliderWidget yearField;
	Calendar calendar;

	public DatePicker(String timeLabel, String title, String unit, Calendar initialDate, String action1,
			String action2) {
		super(timeLabel, title, "-", action1, action2);
		dayField = new SliderWidget("", dayLabel, "", 1.0F, 1.0F, 31.0F);
		yearField = new SliderWidget("", yearLabel, "", 2000.0F, 2000.0F, 2100.0F);
		calendar = initialDate;
		addItem(new RulerWidget("", null, Strings.concat(unit, ":")));
		// Calendar field 1 is YEAR and 5 is DAY_OF_MONTH. Below, 2 is MONTH, zero-based, which
		// matches the index into the months array.
		yearField.setValue(initialDate.get(1));
		dayField.setValue(initialDate.get(5));
		addItem(timeField);
		addItem(dayField);
		String[] months = new String[12];

		for (int i = 0; i < 12; ++i) {
			// %tb gives the locale's abbreviated month name; only the month of each
			// GregorianCalendar matters.
			months[i] = String.format("%tb", new GregorianCalendar(2000, i, 1));
		}

		addItem(monthField = new SwipeSelectButton("", monthLabel, months, initialDate.get(2)));
		addItem(yearField);
		refresh();
	}

	@Override
	public final void onComponent(Component source) {
		int monthIndex = monthField.getSelectedIndex();
		int yearValue = (int) yearField.getValue();
		Calendar monthCal = new GregorianCalendar(yearValue, monthIndex, 1);
		// Field 5 is DAY_OF_MONTH, so February of a leap year gives 29 and the day slider's range
		// becomes 1..29 before its value is read.
		int maxDay = monthCal.getActualMaximum(5);
		dayField.setRange(1.0F, maxDay);
		int dayValue = (int) dayField.getValue();
		calendar = new GregorianCalendar(yearValue, monthIndex, dayValue);
		refresh();
		// Edits from the picker's own widgets are handled here; other sources also go through the
		// list's handling.
		if (!(source instanceof app.select.Widget)) {
			super.onComponent(source);
		}

	}

	public static void setLabels(String day, String month, String year) {
		dayLabel = day;
		monthLabel = month;
		yearLabel = year;
	}

	public final Calendar getCalendar() {
		return calendar;
	}

	final void refresh() {
		timeField.setLabel(UnitFormat.formatDate(calendar.getTimeInMillis()));
		if (parent != null && parent instanceof DateListener) {
			((DateListener) parent).onDateChanged(calendar);
		}

	}
}
