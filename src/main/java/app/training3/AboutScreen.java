/*
 * Builds an about and licence screen and runs its input. The constructor creates the logo,
 * background, labels, scrollable text and two buttons, and fills the text from the cached licence
 * state. It places the dimming image and the labels inside an overlay panel. layout must run
 * before onDraw, because it sizes a centered square overlay and anchors the buttons to the bottom
 * edge. Touches go to both buttons and the overlay, and the back key presses the continue button.
 * onComponent receives both button clicks because the screen registers itself as their listener,
 * and it either passes the action on or shows a message for an expired trial.
 */
package app.training3;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.media.h_2;
import android.support.v4.media.i_2;
import app.zalreto.ReportFormat;
import app.core.ActionDispatcher;
import app.core.Component;
import app.license.TrialLicense;
import app.panel.BasePanel;
import app.session.SessionController;
import text.Joiner;
import app.text.Localizer;
import app.tracking2.TrackColors;
import app.ui.Widget;
import app.ui.widgets.IconWidget;
import app.ui.widget.TextFieldWidget;
import app.widget.LabelButton;
import i18n.Translations;
import watchface.listener.ComponentListener;
import widget.ScrollList;
import widget.TextLabel;

public final class AboutScreen extends Widget implements ComponentListener
{
	IconWidget logoImage, dimmer;
	protected IconWidget backgroundImage;

	/**
	 * Holds the dimmer and every label, and receives all touches plus any key that the back-key
	 * handling does not consume.
	 */
	BasePanel overlay;

	TextLabel titleLabel, subtitleLabel;
	ScrollList attributionLabel;
	TextFieldWidget deviceIdLabel;
	protected LabelButton licenceButton, continueButton;

	@Override
	public final void onComponent(Component source)
	{
		if (source == licenceButton)
		{
			ActionDispatcher.getInstance().showQuestion("enterLicenceNow", Translations.getLine(291), Translations.getLine(731));
			return;
		}

		if (source == continueButton)
		{
			TrialLicense license = new TrialLicense();
			// Continuing is blocked only when the days remaining are negative and the cached
			// status is below 4. With status 4 or higher, or zero or more days left, the action
			// goes to the listener if one is set.
			if (license.getDaysRemaining() < 0 && license.readCachedStatus() < 4)
				ActionDispatcher.getInstance().showMessage(Translations.getLine(285), Translations.getLine(732));
			else if (listener != null)
				listener.onAction(id, true);
		}
	}

	@Override
	public final boolean onKeyPress(char keyChar, int keyCode, boolean altPressed)
	{
		// back key
		if (keyCode == 4)
			if (continueButton != null)
			{
				// Simulates a click, which comes back through onComponent, so the back key passes
				// the same trial check as the button.
				continueButton.notifyListener();
				return true;
			}

		// Other keys, and back when there is no continue button, go to the overlay, but the screen
		// always reports them as unhandled.
		if (overlay != null)
			overlay.onKeyPress(keyChar, keyCode, altPressed);

		return false;
	}

	@Override
	public final boolean onTouchDown(int x, int y)
	{
		// Every press is offered to both buttons and the overlay, each judging by the coordinates,
		// and the screen always consumes it.
		licenceButton.onTouchDown(x, y);
		if (continueButton != null)
			continueButton.onTouchDown(x, y);
		if (overlay != null)
			overlay.onTouchDown(x, y);
		return true;
	}

	@Override
	public final boolean onTouchUp(int x, int y)
	{
		licenceButton.onTouchUp(x, y);
		if (continueButton != null)
			continueButton.onTouchUp(x, y);
		if (overlay != null)
			overlay.onTouchUp(x, y);
		return true;
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		// Paint order sets stacking: background, logo, the overlay with its dimmer and labels,
		// then the buttons on top.
		backgroundImage.onDraw(canvas);
		logoImage.onDraw(canvas);
		overlay.onDraw(canvas);
		licenceButton.onDraw(canvas);
		continueButton.onDraw(canvas);
	}

	public AboutScreen()
	{
		overlay = new BasePanel();
		logoImage = new IconWidget("default_skin_rungps_logo", true);
		dimmer = new IconWidget("default_skin_half_transparent", true);

		String message = Translations.getLine(278);
		licenceButton = new LabelButton(message);

		message = Translations.getLine(73);
		continueButton = new LabelButton(message);

		backgroundImage = new IconWidget("default_skin_abg", false);

		titleLabel = new TextLabel(Translations.getLine(730));
		subtitleLabel = new TextLabel(Translations.getLine(280));

		// Hyphenates the stored code in groups of four. ABCDEFGHIJ becomes ABCD-EFGH-IJ, and
		// ABCDEFGH becomes ABCD-EFGH with no trailing hyphen, because the loop stops once four or
		// fewer characters remain.
		String licenseCode = new TrialLicense().getStoredCode();
		String formatted = "";
		while (licenseCode.length() > 4)
		{
			formatted += licenseCode.substring(0, 4) + '-';
			licenseCode = licenseCode.substring(4);
		}
		formatted += licenseCode;
		deviceIdLabel = new TextFieldWidget(formatted);

		attributionLabel = new ScrollList("");

		licenceButton.setListener(this);
		continueButton.setListener(this);

		titleLabel.setColor(Color.BLACK);
		// Text size follows the global scale, so at scale 2.0 it is 18.
		titleLabel.setTextSize((float) ActionDispatcher.scale * 9.0f);
		subtitleLabel.setColor(Color.BLACK);
		subtitleLabel.setTextSize((float) ActionDispatcher.scale * 9.0f);

		String buyText = TrackColors.appendColorName(282, new StringBuilder(), " ");
		String buySingle = TrackColors.appendColorName(289, new StringBuilder(), "\n");
		String buyLine = "";

		TrialLicense licenceState = new TrialLicense();
		int status = licenceState.readCachedStatus();
		String statusText;
		// Statuses 4, 5 and 6 each wrap buyText in their own localized sentence, and status 4 also
		// disables the licence button. Any other value shows buyText with the remaining days
		// substituted for $d, and adds the buySingle line.
		if (status == 4)
		{
			statusText = Localizer.format(734, i_2.a(buyText));
			licenceButton.setEnabled(false);
		}
		else if (status == 5)
			statusText = Localizer.format(283, i_2.a(buyText));
		else if (status != 6)
		{
			statusText = buyText + Translations.getLine(285) + " "
				+ Translations.getLine(286).replace("$d", String.valueOf(licenceState.getDaysRemaining()));
			buyLine = buySingle;
		}
		else
			statusText = Localizer.format(284, i_2.a(buyText));

		// The about text is the status line, a newline and the optional buy line, then a localized
		// label with the version, build count and another localized line.
		StringBuilder builder = Joiner.join(statusText, "\n", buyLine);
		ReportFormat.appendLocalized(287, builder, " ");
		String aboutText = builder.append(SessionController.VERSION_PREFIX)
			.append(" build ").append(SessionController.count).append(", ")
			.append(Translations.getLine(288)).append("\n").toString();

		String translators = Translations.getLine(698);
		// Translator credits are appended only when that translation line is non-empty.
		if (translators.length() > 0)
			aboutText = h_2.b(aboutText, translators, "\n");

		aboutText += "\nOpenStreetMap map tiles: \u00a9 OpenStreetMap contributors, www.openstreetmap.org\n";
		aboutText += "Placemark icons: \u00a9 Maps Icons Collection, mapicons.nicolasmollet.com\n";

		attributionLabel.setLabelText(aboutText);
		attributionLabel.setLabelTextColor(Color.WHITE);
		attributionLabel.setLabelTextSize((float) ActionDispatcher.scale * 9.0f);

		deviceIdLabel.disableCursor();

		overlay.add(dimmer);
		overlay.add(titleLabel);
		overlay.add(subtitleLabel);
		overlay.add(deviceIdLabel);
		overlay.add(attributionLabel);
	}

	@Override
	public final void layout(int x, int y, int w, int h)
	{
		super.layout(x, y, w, h);

		backgroundImage.layout(x, y, w, h);

		int margin = ActionDispatcher.dp(2);
		int mx = x + margin;
		logoImage.layout(mx, y + margin, ActionDispatcher.dp(143), ActionDispatcher.dp(35));

		// The overlay is the largest centered square: for w 480 and h 800, max is 480, px is 0 and
		// py is 160.
		int max = Math.min(w, h);
		int px = (w - max) / 2;
		int py = (h - max) / 2;
		overlay.layout(px, py, max, max);

		// Header content starts 35 dp below the overlay's top, and each label moves my down by its
		// own measured height plus one margin.
		int headerTop = ActionDispatcher.dp(35) + py;
		int my = headerTop;
		titleLabel.layout(mx, my, w - 2 * margin, ActionDispatcher.dp(32));
		my += titleLabel.getHeight() + margin;
		subtitleLabel.layout(px + margin, my, max - 2 * margin, ActionDispatcher.dp(22));
		my += subtitleLabel.getHeight() + margin;
		// The code field is inset by 15 margins on each side of the square.
		deviceIdLabel.layout(px + 15 * margin, my, max - 30 * margin, ActionDispatcher.dp(26));
		my += deviceIdLabel.getHeight() + margin;
		double scale = ActionDispatcher.scale;
		int bw = (int)(110.0 * scale);
		int bh = (int)(scale * 30.0);
		// The scroll text takes whatever height remains above the button row and two margins. With
		// h 800, my 400, bh 60 and margin 4 it gets 332.
		int h2 = h - my - bh - 2 * margin;
		attributionLabel.layout(mx, my, w - 2 * margin, h2);
		my += h2;
		// With both buttons they sit in the bottom corners 2 px in; without the continue button
		// the licence button is centered.
		if (continueButton != null)
		{
			licenceButton.layout(2, h - bh - 2, bw, bh);
			continueButton.layout(w - bw - 2, h - bh - 2, bw, bh);
		}
		else
			licenceButton.layout((w - bw) / 2, h - bh - 2, bw, bh);

		// my now marks the bottom of the scroll text, so the dimmer spans the full width from one
		// margin above the header to one margin below that text.
		dimmer.layout(0, headerTop - margin, w, my + 2 * margin - headerTop);
	}
}
