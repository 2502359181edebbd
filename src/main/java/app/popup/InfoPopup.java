/*
 * A popup panel with an icon-and-title widget, a close button and a wrapped text label. It is
 * drawn as a box with a triangular arrow pointing at an anchor point. layout must run before
 * onDraw: it sizes and places the box, builds the arrow and outline paths that onDraw paints, and
 * positions the three children. Taps on the children arrive in onComponent, which records a state
 * code, marks the popup dismissed on close, and passes the popup itself to the registered
 * listener.
 */
package app.popup;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import app.select.Widget;
import app.skin.Skin;

import app.panel.BasePanel;

import watchface.listener.ComponentListener;

import widget.TextLabel;

import app.widget.ToggleButton;

import app.core.ActionDispatcher;
import app.core.Component;

public final class InfoPopup extends BasePanel implements ComponentListener {
   /**
    * Filled triangle for the arrow; outlinePath is the stroked border around box and arrow
    * together. Both stay null until layout has run.
    */
   Path arrowPath;
   Point[] arrowPoints;
   Point[] outlinePoints;
   Path outlinePath;
   Paint paint;
   Widget titleWidget;
   ToggleButton closeButton;
   TextLabel textLabel;
   ComponentListener listener;
   boolean dismissed;
   /**
    * 0 until a child is tapped; 1 after the close button, 2 after the title widget.
    */
   int state;
   int borderColor;

   public InfoPopup(String iconName, String title) {
      this.closeButton = new ToggleButton();
      this.textLabel = new TextLabel("");
      this.dismissed = false;
      this.paint = new Paint();
      this.arrowPoints = new Point[3];
      this.outlinePoints = new Point[7];
      this.borderColor = Skin.getColor("infoPopupBorder");
      this.state = 0;
      this.setBackgroundColor(Skin.getColor("infoPopupBG"));
      Widget widget;
      // The title widget must exist before setText, which writes the icon and label into it.
      widget = this.titleWidget = new Widget(iconName, null, "");
      this.setText(iconName, title, "");
      widget.setTextColor(Skin.getColor("infoPopupFG"));
      widget.setListener(this);
      widget.setBackgroundColor(backgroundColor);
      this.add(widget);
      ToggleButton button;
      (button = this.closeButton).setBackgroundColor(backgroundColor);
      button.loadImages("clos");
      button.setListener(this);
      this.add(button);
      // The measuring paint and the label share this size, so the line count from wrapText in
      // layout matches what the label shows.
      float textSize = (float)ActionDispatcher.scale * 10.0F;
      this.paint.setTextSize(textSize);
      TextLabel label;
      (label = this.textLabel).setTextSize(textSize);
      label.setBackgroundColor(backgroundColor);
      label.setBackgroundColor(backgroundColor);
      label.clearTopPadding();
      this.add(label);
   }

   public final int getState() {
      return this.state;
   }

   public final boolean isDismissed() {
      return this.dismissed;
   }

   public final void setListener(ComponentListener listener) {
      this.listener = listener;
   }

   public final void setDismissed(boolean dismissed) {
      this.dismissed = dismissed;
   }

   public final void layout(int anchorX, int anchorY, int areaLeft, int areaTop, int areaWidth, int areaHeight) {
      int padding = ActionDispatcher.dp(4);
      int buttonSize = ActionDispatcher.dp(24);
      int arrowHalfWidth = ActionDispatcher.dp(20);
      int arrowHeight = ActionDispatcher.dp(20);
      // Fixed at 180dp unless the area is narrower.
      this.width = ActionDispatcher.dp(180);
      if(this.width > areaWidth) {
         this.width = areaWidth;
      }

      this.height = buttonSize + padding * 2;
      if(this.textLabel.getText().length() != 0) {
         int lineCount = ActionDispatcher.wrapText(this.width - padding * 2, this.paint, this.textLabel.getText()).size();
         // Text may fill only what is left of half the area after the arrow, the button row and
         // three paddings. At scale 1 with an 800-pixel area that is 400 - 20 - 24 - 12 = 344
         // pixels. Lines beyond that are cut off.
         int availableHeight = areaHeight / 2 - arrowHeight - buttonSize - padding * 3;
         if(availableHeight < 0) {
            availableHeight = 0;
         }

         Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
         int lineHeight = (int)(fontMetrics.bottom - fontMetrics.top);
         int maxLines = availableHeight / lineHeight;
         if(lineCount > maxLines) {
            lineCount = maxLines;
         }

         this.height += lineCount * lineHeight;
      }

      // popup and arrow together take at most half of the area height
      if(this.height + arrowHeight > areaHeight / 2) {
         this.height = areaHeight / 2 - arrowHeight;
      }

      // The box is centred horizontally in the area whatever the anchor's position; only the arrow
      // base follows the anchor.
      this.x = areaLeft + (areaWidth - this.width) / 2;
      int arrowX;
      if(anchorY > areaTop + areaHeight / 2) {
         // anchor in the lower half: popup above it, arrow pointing down
         this.y = anchorY - arrowHeight - this.height;
         arrowX = anchorX;
         // The base, 20dp on each side of arrowX, is slid back inside the box edges when the
         // anchor is near a side.
         if(anchorX - arrowHalfWidth < this.x) {
            arrowX = this.x + arrowHalfWidth;
         }

         if(arrowX + arrowHalfWidth > this.x + this.width) {
            arrowX = this.x + this.width - arrowHalfWidth;
         }

         // The tip sits one padding to the right of the anchor.
         this.arrowPoints[0] = new Point(anchorX + padding, anchorY);
         // The base lies one pixel inside the box's bottom edge, so the filled arrow overlaps the
         // edge instead of leaving a gap.
         this.arrowPoints[1] = new Point(arrowX - arrowHalfWidth, this.y + this.height - 1);
         this.arrowPoints[2] = new Point(arrowX + arrowHalfWidth, this.y + this.height - 1);
         // Outline order: tip, right base, the four box corners, then left base. This traces the
         // box and arrow as one closed shape.
         this.outlinePoints[0] = this.arrowPoints[0];
         this.outlinePoints[1] = this.arrowPoints[2];
         this.outlinePoints[2] = new Point(this.x + this.width, this.y + this.height);
         this.outlinePoints[3] = new Point(this.x + this.width, this.y);
         this.outlinePoints[4] = new Point(this.x, this.y);
         this.outlinePoints[5] = new Point(this.x, this.y + this.height);
         this.outlinePoints[6] = this.arrowPoints[1];
      } else {
         // anchor in the upper half: popup below it, arrow pointing up
         int arrowTipY = anchorY + ActionDispatcher.dp(20);
         this.y = arrowTipY + arrowHeight;
         arrowX = anchorX;
         if(anchorX - arrowHalfWidth < this.x) {
            arrowX = this.x + arrowHalfWidth;
         }

         if(arrowX + arrowHalfWidth > this.x + this.width) {
            arrowX = this.x + this.width - arrowHalfWidth;
         }

         this.arrowPoints[0] = new Point(anchorX + padding, arrowTipY);
         this.arrowPoints[1] = new Point(arrowX - arrowHalfWidth, this.y);
         this.arrowPoints[2] = new Point(arrowX + arrowHalfWidth, this.y);
         this.outlinePoints[0] = this.arrowPoints[0];
         this.outlinePoints[1] = this.arrowPoints[2];
         this.outlinePoints[2] = new Point(this.x + this.width, this.y);
         this.outlinePoints[3] = new Point(this.x + this.width, this.y + this.height);
         this.outlinePoints[4] = new Point(this.x, this.y + this.height);
         this.outlinePoints[5] = new Point(this.x, this.y);
         this.outlinePoints[6] = this.arrowPoints[1];
      }

      this.arrowPath = this.createPath(this.arrowPoints);
      this.outlinePath = this.createPath(this.outlinePoints);
      // The close button takes the top-right corner, the title fills the rest of that row, and the
      // label gets the remaining height.
      this.closeButton.layout(this.x + this.width - buttonSize - padding, this.y + padding, buttonSize, buttonSize);
      this.titleWidget.layout(this.x + padding, this.y + padding, this.width - buttonSize - padding * 2, buttonSize);
      this.textLabel.layout(this.x + padding, this.y + buttonSize + padding, this.width - padding * 2, this.height - buttonSize - padding * 2);
   }

   public final void setText(String iconName, String title, String text) {
      // Titles over 22 characters are cut to 22 and given "...", so they show at most 25
      // characters.
      if(title.length() > 22) {
         title = title.substring(0, 22) + "...";
      }

      // A null icon name keeps the widget's current icon.
      if(iconName != null) {
         this.titleWidget.setIconByName(iconName);
      }

      this.titleWidget.setLabel(title);
      this.textLabel.setText(text);
   }

   final Path createPath(Point[] points) {
      Path path = new Path();
      if(points.length < 3) {
         return path;
      } else {
         // Starting at the last point and drawing to every point, ending on that last point again,
         // closes the shape without calling close(). Fewer than three points give an empty path.
         Point last = points[points.length - 1];
         path.moveTo((float)last.x, (float)last.y);

         for(int index = 0; index < points.length; ++index) {
            Point point = points[index];
            path.lineTo((float)point.x, (float)point.y);
         }

         return path;
      }
   }

   @Override
   public final void onComponent(Component component) {
      if(component == this.closeButton) {
         // Dismissal is recorded even when no listener is set.
         this.dismissed = true;
         this.state = 1;
         if(this.listener != null) {
            this.listener.onComponent(this);
         }
      } else if(component == this.titleWidget && this.listener != null) {
         this.state = 2;
         this.listener.onComponent(this);
         this.titleWidget.setChecked(false);
      }

   }

   @Override
   public final void onDraw(Canvas canvas) {
      // The base class draws first. The arrow fill is painted over the box edge, and the border is
      // stroked last around both.
      super.onDraw(canvas);
      this.paint.setColor(backgroundColor);
      this.paint.setStyle(Paint.Style.FILL);
      canvas.drawPath(this.arrowPath, this.paint);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setColor(this.borderColor);
      canvas.drawPath(this.outlinePath, this.paint);
   }
}
