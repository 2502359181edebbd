/*
 * Binder interface whose single call takes a request Bundle and returns a Bundle, and may fail
 * with RemoteException.
 */
package app.referrer;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ReferrerService extends IInterface {
   Bundle getInstallReferrer(Bundle request) throws RemoteException;
}
