/*
 * Callback given the current Calendar; DatePicker.refresh calls it on a parent that implements it.
 */
package app.ui;

import java.util.Calendar;

public interface DateListener {
    void onDateChanged(Calendar cal);
}
