/*
 * Turns an IBinder into a ReferrerService. A null binder gives null, a local object of the right
 * type registered under the descriptor is returned directly, and any other binder is wrapped in a
 * proxy that makes remote calls.
 */
package app.referrer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ReferrerServiceStub extends Binder implements ReferrerService {
   public static ReferrerService asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      }

      IInterface localInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
      if(localInterface != null && localInterface instanceof ReferrerService) {
         return (ReferrerService)localInterface;
      }

      return new ReferrerServiceProxy(binder);
   }
}
