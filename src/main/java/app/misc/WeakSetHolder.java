/*
 * Holds ZERO; class loading creates a WeakHashMap-backed set.
 */
package app.misc;

import java.util.Collections;
import java.util.WeakHashMap;

public final class WeakSetHolder {

   public static final int ZERO = 0;

   static {
      Collections.newSetFromMap( new WeakHashMap());
   }

}
