/*
 * Runs one LE scan and then offers the found devices for selection. startScan clears the list,
 * shows a progress message, posts a ScanCheckTask 4000 ms later and starts scanning with a
 * DeviceScanCallback that fills the list. At the check, found devices are shown at once; an empty
 * list gets a second 4000 ms wait through ScanFinishTask, after which showDeviceList runs
 * regardless, so a scan lasts either 4 or 8 seconds.
 */
package hrm.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.support.v4.media.i_2;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.select.Widget;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import i18n.Translations;

import java.util.LinkedList;

public final class DeviceScanner
{
  // -------------------------------------------------------------------------------------------
  // devices discovered during the scan
  // -------------------------------------------------------------------------------------------
  protected LinkedList devices = new LinkedList();

  // -------------------------------------------------------------------------------------------
  @SuppressLint("NewApi")
  private BluetoothAdapter.LeScanCallback scanCallback;

  // -------------------------------------------------------------------------------------------
  @SuppressLint("NewApi")
  public void startScan(final BluetoothAdapter adapter)
  {
    devices.clear();
    scanCallback = new DeviceScanCallback(this);

    ProgressDialogHelper.showProgressMessage(Translations.getLine(821) + " (0 " + Translations.getLine(847) + ")");
    // The Handler binds to the calling thread's Looper, so startScan must run on a thread that has
    // one, and the check tasks run on that thread.
    final Handler handler = new Handler();
    handler.postDelayed(new ScanCheckTask(this, handler, adapter), 4000);

    adapter.startLeScan(scanCallback);
  }

  // -------------------------------------------------------------------------------------------
  static void showDeviceList(DeviceScanner scanner, BluetoothAdapter adapter, String dialogId)
  {
    // Stopping the scan needs the same callback instance that was given to startLeScan.
    adapter.stopLeScan(scanner.scanCallback);
    ProgressDialogHelper.dismissProgress();
    if (scanner.devices.size() > 0)
    {
      PagedListView m = new PagedListView(dialogId, Translations.getLine(822), null, Translations.getLine(73), null);
      // Index -1 adds a first entry with the url "_none_:_none_" ahead of the found devices, so
      // two devices give three entries.
      for (int i = -1; i < scanner.devices.size(); i++)
      {
        String name;
        String url;
        if (i == -1)
        {
          name = TrackColors.appendColorName(807, i_2.a(" -- "), " --");
          url = "_none_:_none_";
        }
        else
        {
          android.bluetooth.BluetoothDevice dev = (android.bluetooth.BluetoothDevice) scanner.devices.get(i);
          name = dev.getName();
          url = dev.getAddress();
          // A device without a name is listed under its address.
          if (name == null)
            name = url;
          // Colons inside the name and address become "&colon;", so the url keeps one separator.
          // Example: "HRM" and "AA:BB" give "HRM:AA&colon;BB".
          url = name.replace(":", "&colon;") + ":" + url.replace(":", "&colon;");
        }
        m.addItem(new Widget(url, null, name));
      }
      ActionDispatcher.getInstance().show(m, true);
    }
    else
    {
      // With nothing found, the "$t" placeholder in the message is replaced by "Bluetooth Smart".
      String s = Translations.getLine(823);
      s = s.replace("$t", "Bluetooth Smart");
      ActionDispatcher.getInstance().showMessage("hrmConfigDialog", Translations.getLine(820), s);
    }
  }
}
