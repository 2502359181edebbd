/*
 * Shows text in upper case using the locale read from the Context at construction.
 */
package text;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformationMethod implements TransformationMethod {
  
  private Locale locale;

  public AllCapsTransformationMethod(Context context) {
    locale = context.getResources().getConfiguration().locale;
  }
  
  @Override
  public CharSequence getTransformation(CharSequence charSequence, View view) {
    // Null text stays null; the locale is the one captured in the constructor.
    return charSequence != null ? charSequence.toString().toUpperCase(locale) : null;
  }

  /**
   * Focus changes need no handling, because the transformation does not depend on focus.
   */
  @Override
  public void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction,
      Rect previouslyFocusedRect) {
  }
}
