package app.settings3;

import android.graphics.Canvas;
import android.view.KeyEvent;

import app.dialog.PromptDialogItem;
import app.map.ui.PreviewView;
import app.main.MainController;
import app.metrics.MetricBase;
import app.metrics.MetricRegistry;
import app.screen.ScreenInfo;
import app.screen.ScreenRegistry;
import app.select.RulerWidget;
import app.select.SwipeSelectButton;
import app.select.Widget;
import app.training3.ScreenMenu;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.core.ActionDispatcher;
import app.core.Component;
import app.metricselect.MetricSelectScreen;
import i18n.Translations;
import app.layout.LayoutRegistry;

/**
 * Editor page for one screen: its title, its layout type with a live preview, and either a field
 * list entry, a delete button or a reset button.
 */
public final class ScreenEditor extends PagedListView {

	//
	// PROPERTIES
	//

	// Widgets
	RulerWidget nameLabel			= new RulerWidget		("", null, Translations.getLine(582) + ':');
	String screenName = null;
	Widget renameButton	= new Widget			("", null, "<X>");
	Widget resetButton	= new Widget			("", null, '<' + Translations.getLine(570) + '>');
	RulerWidget sourceLabel			= new RulerWidget		("", null, Translations.getLine(580) + ':');
	String originalValue = null;
	SwipeSelectButton valueField		= new SwipeSelectButton	("", "", LayoutRegistry.names(), 0);
	RulerWidget extraLabel			= new RulerWidget		("", null, Translations.getLine(581) + ':');
	Widget extraButton	= new Widget			("", null, "<X>");
	PreviewView preview = new PreviewView("$layoutPreview");
	
	Widget deleteButton = new Widget("deleteScreen", "del", Translations.getLine(133));

	ScreenInfo screen;
	String parentScreen;

	boolean		userMode;

	//
	// CONSTRUCTION / DESTRUCTION
	//

	/**
	 * Creates a new editor page for a screen
	 * 
	 * @param id the screen id, optionally in the form "prefix_screenId_suffix"
	 * @param isSystem whether the page is opened for a system screen
	 * @param userMode whether to return to the user screen list when leaving
	 */
	public ScreenEditor(String id, boolean isSystem, boolean userMode) {
		super("", isSystem ? (Translations.getLine(576) + " - " + Translations.getLine(89)) : Translations.getLine(579), "-", Translations.getLine(148), null);
		
		this.userMode = userMode;

		// Extract id and parent screen
		String[] items = id.split("_");
		// An id with three or more "_" parts is kept whole as parentScreen, and its second part is
		// the screen id. For example, "a_b_c" gives screen "b" and parent "a_b_c". Shorter ids are
		// used unchanged.
		String screenId = id;
		if (items.length >= 3) {
			parentScreen = id;
			screenId = items[1];
		}
		
		// If the screen is unknown, the constructor returns before refresh and before any item is
		// added, so the page stays empty.
		screen = ScreenRegistry.getInstance().find(screenId);

		// Check model state
		if (screen == null) return;
		
		
		// Refresh screen
		refresh();

		// Collect body items
		addItem(nameLabel);
		addItem(renameButton);
		addItem(sourceLabel);
		addItem(valueField);
		addItem(new RulerWidget("", null, ""));
		if (parentScreen != null) {
			addItem(extraLabel);
			addItem(extraButton);
		} else {
			if (!screen.isBuiltIn()) {
				// A screen the user made ('#' id), opened as a system page, gets neither a delete
				// nor a reset button.
				if (isSystem) return;
				addItem(deleteButton);
			} else {
				addItem(resetButton);
			}
		}
	}
	
	
	//
	// PUBLIC HELPER
	//

	public final void refresh() {
		
		// Update screen data
		screenName = screen.getTitle();
		renameButton.setLabel("<" + screenName + ">");
		// This is the type as of the last refresh. Each button compares the selection against it
		// to decide whether to save the type first.
		originalValue = screen.getType();
		valueField.selectOption(originalValue);
		preview.showLayout(originalValue);
		
		if (parentScreen != null) {
			// The whole prefixed id is resolved here, not the bare screen id.
			MetricBase metric = MetricRegistry.getInstance().resolveDefinition(parentScreen);
			extraButton.setLabel('<' + metric.getName() + '>');
		}
		 
	}

	// ============================ INHERITED ============================

	/**
	 * Invoked if an action takes place on a control value on the page.
	 * 
	 * @param component component on which an action took place
	 */
	@Override
	public final void onComponent(Component component) {

		// Check if rename screen is requested
		if (component == renameButton) {
			
			// Check if type has changed
			if (!valueField.getLabel().equals(originalValue)) {
				
				// Save screen
				screen.setType(valueField.getLabel());
				ScreenRegistry.getInstance().save();
				
			}
			
			// Start rename screen dialog
			PromptDialogItem dialog = new PromptDialogItem("setScreenTitle", Translations.getLine(582), screenName);
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
			
		} else if (component == extraButton) {
			
			// Check if type has changed
			if (!valueField.getLabel().equals(originalValue)) {
				
				// Save screen
				screen.setType(valueField.getLabel());
				ScreenRegistry.getInstance().save();
				
			}
			
			// Enter field list
			MetricSelectScreen fieldList = new MetricSelectScreen(parentScreen, false);
			fieldList.setParent(this);
			ActionDispatcher.getInstance().show(fieldList, true);
			return;
			
		} else if (component == resetButton) {
			
			// Check if type has changed
			if (!valueField.getLabel().equals(originalValue)) {
				
				// Save screen
				screen.setType(valueField.getLabel());
				ScreenRegistry.getInstance().save();
				
			}
			
			// Reset screen dialog
			MenuScreen menu = new MenuScreen(2, "resetScreen:" + screen.getId(), Translations.getLine(570), Translations.getLine(586));
			menu.setParent(this);
			ActionDispatcher.getInstance().show(menu, true);
			return;
						
		} else if (component == valueField) {
			// Changing the selection only updates the preview. The type is written when one of the
			// buttons or the back action is used.
			preview.showLayout(valueField.getLabel());
			positionPreview();
			return;
		}		

		// General handling
		if (component == leftButton) {
			
			// Check if type has changed
			if (!valueField.getLabel().equals(originalValue)) {
				
				// Save screen
				screen.setType(valueField.getLabel());
				ScreenRegistry.getInstance().save();
				
			}
			
			// Rebuild screen
			MainController.getInstance().getScreen(screen.getId()).rebuild();
			
			// Check if user mode
			if (userMode) {

				// Reload screen
				MainController.getInstance().getScreen(screen.getId()).reload(true);
				
				// Open edit screen list
				PagedListView screenMenu = new ScreenMenu(true);
				ActionDispatcher.getInstance().show(screenMenu, true);

				// Select
				screenMenu.selectByName("userScreen_" + screen.getId());
				
			} else {
				// Default behavior
				super.onComponent(component);
			}

			// Done
			return;
		} else if (component == deleteButton) {
			MenuScreen dialog = new MenuScreen(2, "deleteScreen:" + screen.getId(), Translations.getLine(576), Translations.getLine(82));
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		// Default behavior
		super.onComponent(component);
	}

	@Override
	public final boolean onKeyPress(char ch, int keyCode, boolean longClick) {
		// Back goes through leftButton so that the type is saved and the screen rebuilt.
		if (keyCode == KeyEvent.KEYCODE_BACK && leftButton != null) {
			leftButton.notifyListener();
			return true;
		}
		return super.onKeyPress(ch, keyCode, longClick);
	}

	/**
	 * The preview is one sixth of the page each way, inset from the right edge. For example, with
	 * a width of 600 and a height of 900, x is 600 - 102 - 100 - scale(2), y is 4 rows down, and
	 * the size is 100x150.
	 */
	final void positionPreview() {
		
		// Compute preview size / location
		int r = width, d = height;
		
		// Size and position preview
		preview.layout(r - (int)(r * 0.17) - r/6 - ActionDispatcher.dp(2), itemHeight * 4, r/6, d/6);
	}
	
	/**
	 * Called with the text from the rename dialog. The refresh updates the button label and
	 * originalValue.
	 */
	public final void renameScreen(String idName) {
		screen.setTitle(idName);
		ScreenRegistry.getInstance().save();
		refresh();
	}

	@Override
	public final void onDraw(Canvas ctx) {
		
		// Check size
		if (width == 0 || height == 0) return;
		
		// Draw page and preview
		super.onDraw(ctx);
		preview.showLayout(valueField.getLabel());
		preview.onDraw(ctx);
		
	}
	
	@Override
	public final void layout(int x, int y, int w, int h) {
		super.layout(x, y, w, h);
		// The preview position depends on the new width, height and row height, so it must follow
		// super.layout.
		positionPreview();
	}


}
