/*
 * Ends the scan after the second wait by showing the list or the no-device message, using the
 * check task's scanner, adapter and dialog id.
 */
package hrm.bluetooth;

final class ScanFinishTask implements Runnable
{
  ScanFinishTask(ScanCheckTask scanCheckTask) { task = scanCheckTask; }

  private final ScanCheckTask task;

  @Override
  public void run() { DeviceScanner.showDeviceList(task.scanner, task.adapter, task.dialogId); }
}
