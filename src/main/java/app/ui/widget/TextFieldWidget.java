package app.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.text.Strings;
import app.skin.Skin;
import app.core.ActionDispatcher;
import app.core.Component;

/**
 * Single-line text display. The font shrinks to fit the width, down to minTextSize, and then the
 * line is shifted left so its end stays visible.
 */
public final class TextFieldWidget extends Component {
	String text;
	float minTextSize = 9 * (float) ActionDispatcher.density;
	Paint paint = new Paint();
	boolean showCursor = true;

	public TextFieldWidget(String text) {
		this.text = text;
		this.setBackgroundColor(Skin.getColor("textFieldBG"));
		this.paint.setAntiAlias(true);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		int margin;
		int newWidth;
		Rect bounds;
		// A zero-sized field draws nothing, not even its background.
		if (this.width == 0) return;
		if (this.height == 0) return;
		drawBackground(canvas);
		margin = ActionDispatcher.dp(1);
		newWidth = width - (margin * 2);
		// The clip keeps a 1 dp margin free on every side, and restore at the end removes it.
		canvas.save();
		canvas.clipRect(x + margin, y + margin, x + margin + newWidth,
				y + height - margin);
		// Подяем высоту с учетом запаса на возможный хвостик в букве.
		float textHeight = height * 0.8f;

		//Кегль шрифта задаем в scaled pixels.
		paint.setTextSize(ActionDispatcher.scaleText(textHeight));
		bounds = new Rect();
		// Проверяем ширину с учетом курсора, чтобы при возникновении его не
		// вылезал за край.
		paint.getTextBounds(text + '|', 0, text.length() + 1, bounds);
		int w = bounds.width();
		int xPos = 0;
		// Shrinks in proportion to the overflow, minus one: height 50 gives 40, and width 200 in a
		// 100 px slot gives 40 * 0.5 - 1 = 19.
		if (w > newWidth) {
			//Изменяем кегль шрифта так, чтобы введенный текст помещался.
			textHeight = textHeight * ((float) newWidth / w) - 1;
			if (textHeight < minTextSize)
				textHeight = minTextSize;
			paint.setTextSize(ActionDispatcher.scaleText(textHeight));
			//Проверим выбор шрифта, дабы знать, как сдвигать строку
			paint.getTextBounds(text + '|', 0, text.length() + 1, bounds);
			w = bounds.width();
			// Если надо, сдвигаем влево, чтобы показать хвост.
			xPos = w > newWidth ? newWidth - w : 0;
		}
		// Выведем текст
		String text = this.text;
		// The bounds were measured with the cursor either way, so hiding it changes neither size
		// nor position.
		if (showCursor)
			text = Strings.concat(text, "|");
		paint.setColor(Color.BLACK);
		// The baseline centres the measured bounds within the inner height; subtracting
		// bounds.bottom keeps descenders above the lower margin.
		canvas.drawText(text, x + margin + xPos, y + height - margin
						- ((height - (margin * 2) - bounds.height())) / 2
						- bounds.bottom, paint);
		canvas.restore();
	}

	public final void disableCursor() {
		showCursor = false;
	}

	@Override
	public final void layout(int _x, int _y, int _width, int _height) {
		super.layout(_x, _y, _width, _height);
	}
}
