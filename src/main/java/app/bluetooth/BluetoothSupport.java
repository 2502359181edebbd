/*
 * Checks whether Bluetooth LE can be used and shows a translated toast when it cannot. Both the
 * feature lookup and the toast need the context from setContext, so call setContext first.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import i18n.Translations;

@SuppressLint("NewApi")
public abstract class BluetoothSupport {
   protected static Context appContext;
   protected static boolean bluetoothAvailable = false;

   public static boolean isBluetoothLeSupported() {
      boolean supported = Build.VERSION.SDK_INT >= 18;
      // Only a positive lookup is stored, so a device without the feature is queried again on
      // every call, while a true flag is never cleared.
      if(supported && !bluetoothAvailable && appContext != null && appContext.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
         bluetoothAvailable = true;
      }

      if(!supported || !bluetoothAvailable) {
         supported = false;
      }

      if(!supported && appContext != null) {
         Toast.makeText(appContext, Translations.getLine(819), 0).show();
      }

      return supported;
   }

   public static void setContext(Context context) {
      appContext = context;
   }
}
