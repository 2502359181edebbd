package app.training3;

import app.map.MapImage;
import app.map.MapImageList;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.util.UnitFormat;
import app.core.ActionDispatcher;
import app.core.Component;
import i18n.Translations;
import java.util.Iterator;
import text.Joiner;

/**
 * Dialog that displays a scrollable list of loaded map image placemarks.
 * Shows downloaded placemarks and pending placemarks, allowing users to view
 * details of each placemark including geographic bounds and file information.
 */
public final class PlacemarkListDialog extends PagedListView {

	/**
	 * These are the uploader's map image list, reloaded from disk only when the constructor is
	 * asked to.
	 */
	MapImageList placemarks;

	/**
	 * Handles top-level component interaction with the placemarks list.
	 *
	 * <p>Layout behavior:</p>
	 * <ul>
	 *   <li>Scrolling buttons (up/down) are forwarded to the {@link PagedListView} base implementation.</li>
	 *   <li>The left button returns navigation to {@code parent} if one exists.</li>
	 * </ul>
	 *
	 * <p>Item interaction behavior:</p>
	 * <ul>
	 *   <li>The selected placemark label is used as its file-name key.</li>
	 *   <li>The selected placemark metadata is resolved from {@link #placemarks}.</li>
	 *   <li>If no matching placemark exists, the selection is ignored.</li>
	 *   <li>If metadata is available, a detail screen is opened with load status
	 *       (success/failure), corner coordinates, coverage width,
	 *       pixel size, and resolution.</li>
	 * </ul>
	 *
	 * @param widget Active component raising the event.
	 */
	@Override
	public final void onComponent(Component widget) {
		if (widget == upButton || widget == downButton) {
			super.onComponent(widget);
			return;
		}

		if (widget == leftButton) {
			if (parent != null) {
				ActionDispatcher.getInstance().show(parent, true);
			}
			return;
		}
		if (widget instanceof Widget) {
			Widget w = (Widget) widget;
			// Placemark rows use the file name as their id, which is the key for the lookup.
			String name = w.getId();
			MapImage mi = placemarks.findByFileName(name);
			if (mi == null) {
				return;
			}

			String text = Joiner.join("'", name, "' ").append(
					Translations.getLine(453)).append(
					": ").append(
					Translations.getLine(455)).append(
					": ").append((mi.isLoadFailed() ? Translations.getLine(80) + " ('" + mi.getLoadError() + "')" :
					Translations.getLine(148))).append(
					", ").append(
					Translations.getLine(457)).append(
					": ").append(
					UnitFormat.formatLatitude(mi.upperLeft.latitude)).append(
					"/").append(
					UnitFormat.formatLongitude(mi.upperLeft.longitude)).append(
					", ").append(
					Translations.getLine(458)).append(
					": ").append(
					UnitFormat.formatLatitude(mi.lowerRight.latitude)).append(
					"/").append(
					UnitFormat.formatLongitude(mi.lowerRight.longitude)).append(
					", ").append(
					Translations.getLine(459)).append(
					": ").append(
					mi.getMapDiameter()).append(
					" m, ").append(
					Translations.getLine(454)).append(
					": ").append(
					mi.getPixelWidth()).append(
					"x").append(
					mi.getPixelHeight()).append(
					", ").append(
					Translations.getLine(460)).append(
					": ").append(
					mi.getResolution()).append(
					" dpk").toString();

			app.ui.Widget screen = new MenuScreen(1,
					"returnToParent", Translations.getLine(452), text);
			// With this dialog as parent, the detail screen can return here.
			screen.setParent(this);
			ActionDispatcher.getInstance().show(screen, true);
		}
	}

	public PlacemarkListDialog(boolean load) {
		super("",
				Translations.getLine(33), // title
				"-",
				Translations.getLine(148),
				null);

		placemarks = SessionController.getInstance().getUploader();

		// The reload row appears only when a reload was requested. It shows how many images were
		// loaded from disk.
		if (load) {
			int count = placemarks.reloadFromDisk();
			RulerWidget reload = new RulerWidget("", null, count + " " + Translations.getLine(467));
			reload.setTextStyle(1);

			addItem(reload);
		}

		// The header is added before its rows so it sits above them. Its label is filled in once
		// the count is known.
		RulerWidget count = new RulerWidget("", null, "");
		addItem(count);

		int downloaded = 0;
		// Two passes keep the images with a bitmap grouped first and those without grouped second.
		for (Iterator it = placemarks.iterator(); it.hasNext();) {
			MapImage mi = (MapImage) it.next();

			if (!mi.hasBitmap()) {
				continue;
			}

			downloaded++;
			addItem(new Widget(mi.getFileName(), null, mi.getFileName()));
		}

		// The colon appears only when rows follow, e.g. "0 <label>" versus "3 <label>:".
		String msg = "" + downloaded + " " + Translations.getLine(38) + (downloaded > 0 ? ":" : "");
		count.setLabel(msg);

		count = new RulerWidget("", null, "");
		addItem(count);

		// Also calculates if still images to download
		int notCached = 0;
		for (Iterator it = placemarks.iterator(); it.hasNext();) {
			MapImage mi = (MapImage) it.next();
			if (mi.hasBitmap()) {
				continue;
			}

			// Every image without a bitmap is listed here, including ones whose load failed.
			notCached++;
			Widget w = new Widget(mi.getFileName(), null, mi.getFileName());
			addItem(w);

			// Mark failed downloads in red
			if (mi.isLoadFailed()) {
				w.setTextColor(0xffFF0000);
			}
		}

		msg = "" + notCached + " " +
				Translations.getLine(39) +
				(notCached > 0 ? ":" : "");
		count.setLabel(msg);

		// Without the reload row, index 1 is the first downloaded file. When nothing is
		// downloaded, index 2 is the first pending one.
		if (downloaded <= 0) {
			this.selectedIndex = load ? 3 : 2;
		} else {
			this.selectedIndex = load ? 2 : 1;
		}
	}

	/**
	 * Handles hardware key events for the placemarks dialog.
	 *
	 * <p>Layout behavior:</p>
	 * <ul>
	 *   <li>Key code 4 (back) is treated like the left-button action:
	 *       if a left button exists, it is invoked immediately and the event is consumed.</li>
	 *   <li>All other key events are forwarded unchanged to the {@link PagedListView} base implementation.</li>
	 * </ul>
	 *
	 * <p>This ensures keyboard/platform back navigation follows the same path as on-screen navigation.</p>
	 *
	 * @param key Character code supplied by the UI layer.
	 * @param keyAction Key action/type code.
	 * @param shifted {@code true} when a modifier state is active.
	 * @return {@code true} when the key was consumed; otherwise delegated handling result.
	 */
	@Override
	public final boolean onKeyPress(char key, int keyAction, boolean shifted) {
		// Back follows the same path as the on-screen left button.
		if (keyAction == 4) {
			if (this.leftButton != null) {
				this.leftButton.notifyListener();
				return true;
			}
		}
		return super.onKeyPress(key, keyAction, shifted);
	}

}
