/*
 * Performs the first check 4000 ms after the scan starts. If a device was found it shows the list;
 * otherwise it schedules ScanFinishTask on the same handler for another 4000 ms, and that task
 * reads this task's fields.
 */
package hrm.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

final class ScanCheckTask implements Runnable
{
  ScanCheckTask(DeviceScanner deviceScanner, Handler h, BluetoothAdapter a)
  {
    scanner = deviceScanner;
    handler = h;
    adapter = a;
    dialogId = "addNewBLEDevice";
  }

  final DeviceScanner scanner;
  final Handler handler;
  final String dialogId;
  final BluetoothAdapter adapter;

  @Override
  public final void run()
  {
    if (scanner.devices.isEmpty())
      handler.postDelayed(new ScanFinishTask(this), 4000);
    else
      DeviceScanner.showDeviceList(scanner, adapter, dialogId);
  }
}
