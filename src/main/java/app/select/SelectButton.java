/*
 * Shows the chosen option as its label and, when activated, opens a SelectPopup that lists all
 * options. The popup reports back through onComponent. That method adopts the checked item,
 * updates the label, notifies the widget's listener and then returns to the view that was current
 * when the popup opened.
 */
package app.select;

import watchface.listener.ComponentListener;
import app.core.ActionDispatcher;
import app.core.Component;

public final class SelectButton extends Widget implements ComponentListener {

	SelectPopup popup;

	String[] options;
	String title;
	int selectedIndex;
	app.ui.Widget listener2;
	String prefix;

	/**
	 * The current view is stored in listener2 on every open, replacing any value from setListener,
	 * so the popup can return to that view.
	 */
	@Override
	public final void notifyListener() {
		listener2 = ActionDispatcher.getInstance().current;
		popup = new SelectPopup(id, title, options, options[selectedIndex], this);
		ActionDispatcher.getInstance().show(popup, true);
	}

	@Override
	public final void onComponent(Component component) {
		if (component == popup) {
			// The popup uses the option strings as item ids, so selectOption finds the matching
			// index.
			selectOption(popup.selectedItem.getId());
		} else {
			return;
		}
		updateLabel();
		if (listener != null) {
			listener.onComponent(this);
		}
		if (listener2 != null) {
			ActionDispatcher.getInstance().show(listener2, true);
		} else {
			ActionDispatcher.getInstance().back();
		}
	}

	public SelectButton(final String name,
			final String prefix, final String[] options, final int selected) {
		super(name, "select_button_down_arrow", "< >");
		this.prefix = prefix;
		this.title = prefix;
		this.selectedIndex = selected;
		this.options = options;
		clamp();
		updateLabel();
	}

	public SelectButton(final String title, final String[] options) {
		super("hrmTypeSelect", "select_button_down_arrow", "< >");
		this.prefix = null;
		this.title = title;
		this.selectedIndex = 0;
		this.options = options;
		clamp();
		updateLabel();
	}

	/**
	 * Out-of-range indexes fall back to 0, not to the nearest end; with three options, 5 becomes
	 * 0. options must not be empty, because options[0] is still read.
	 */
	private void clamp() {
		if (selectedIndex < 0)
			selectedIndex = 0;
		if (selectedIndex >= options.length)
			selectedIndex = 0;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final String getSelectedOption() {
		clamp();
		return options[selectedIndex];
	}

	public final void setSelectedIndex(final int index) {
		this.selectedIndex = index;
		clamp();
		updateLabel();
	}

	/**
	 * An option that is not in the list keeps the current index.
	 */
	public final void selectOption(String option) {
		if (option == null)
			return;
		for (int i = 0; i < options.length; i++) {
			if (option.equals(options[i])) {
				selectedIndex = i;
				break;
			}
		}
		updateLabel();
	}
	
	public final void setListener(app.ui.Widget listener2) {
		this.listener2 = listener2;
	}

	final void updateLabel() {
		setLabel(prefix == null ? getSelectedOption() : (prefix + ": " + getSelectedOption()));
	}

}
