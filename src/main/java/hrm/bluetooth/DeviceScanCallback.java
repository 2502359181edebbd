/*
 * Collects each device reported by the running LE scan into the scanner's list and refreshes the
 * progress message with the count and the names found so far.
 */
package hrm.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.v4.media.i_2;

import app.zalreto.ReportFormat;
import app.dialog.ProgressDialogHelper;
import i18n.Translations;

import java.util.LinkedList;

final class DeviceScanCallback implements BluetoothAdapter.LeScanCallback
{
  DeviceScanCallback(DeviceScanner parent)
  {
    scanner = parent;
  }

  private final DeviceScanner scanner;

  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
  {
    // BluetoothDevice equality compares addresses, so repeated advertisements from one device add
    // it once.
    if (!scanner.devices.contains(device))
      scanner.devices.add(device);
    StringBuilder s = new StringBuilder();
    ReportFormat.appendLocalized(821, s, " (");
    s.append(scanner.devices.size()).append(' ').append(Translations.getLine(847)).append(": ");
    String deviceNames = "";
    if (scanner.devices != null && !scanner.devices.isEmpty())
    {
      String txt = new String();
      for (BluetoothDevice dev : (LinkedList<BluetoothDevice>) scanner.devices)
        txt = i_2.a(txt).append(dev.getName()).append(", ").toString();
      // Each name is followed by a comma and a space, so the last two characters are cut off after
      // the final name.
      deviceNames = txt.substring(0, txt.length() - 2);
    }
    ProgressDialogHelper.updateProgressMessage(s.append(deviceNames).append(")").toString());
  }
}
