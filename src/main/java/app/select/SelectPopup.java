/*
 * Shows a paged list of check boxes, one per option, that act as a single choice and hand the
 * result to their SelectButton owner.
 */
package app.select;

import android.view.KeyEvent;

import java.util.Iterator;

import app.core.Component;
import app.ui.PagedListView;
import app.widget.BaseButton;
import i18n.Translations;

public final class SelectPopup extends PagedListView {

	SelectButton owner;
	CheckBoxWidget selectedItem;

	public SelectPopup(final String name, final String title, final String[] items, final String selectedOption, final SelectButton owner) {
		super(name, title, "-", Translations.getLine(148), null);
		this.selectedItem = null;
		this.owner = owner;
		// Each box uses the option as both id and text. The box equal to selectedOption starts
		// checked and becomes selectedItem.
		for (final String item : items) {
			final CheckBoxWidget check = new CheckBoxWidget(item, item);
			if (item.equals(selectedOption)) {
				check.setChecked2(true);
				selectedItem = check;
			}
			addItem(check);
		}
	}

	@Override
	public final void onComponent(final Component component) {
		CheckBoxWidget w;
		String name;
		// Unchecks the previous choice, then checks every box whose id matches. With duplicate
		// option strings, all matching boxes are checked and the last one becomes selectedItem.
		if ((component instanceof CheckBoxWidget)) {
			if (selectedItem != null)
				selectedItem.setChecked2(false);
			name = ((CheckBoxWidget)component).getId();
			Iterator<BaseButton> iterator = items.iterator();
			while (iterator.hasNext()) {
				Component item = iterator.next();
				if (!(item instanceof CheckBoxWidget) || !name.equals(item.getId())) continue;
				w = (CheckBoxWidget)item;
				selectedItem = w;
				w.setChecked2(true);
			}
			return;
		}

		if (component == leftButton)
			owner.onComponent(this);
	}

	@Override
	public final boolean onKeyPress(final char c, int keyCode, final boolean flag) {
		// Back acts like the left button, when there is one, instead of being passed to the list
		// view.
		if (keyCode == KeyEvent.KEYCODE_BACK && leftButton != null) {
			leftButton.notifyListener();
			return true;
		}
		return super.onKeyPress(c, keyCode, flag);
	}

}
