/*
 * Client-side proxy that sends getInstallReferrer to a remote binder as transaction 1. It writes
 * the interface token, a present flag of 1 and the request Bundle, then reads back any remote
 * exception and an optional Bundle.
 */
package app.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ReferrerServiceProxy implements ReferrerService {
   private IBinder remote;

   ReferrerServiceProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public final IBinder asBinder() {
      return this.remote;
   }

   @Override
   public final Bundle getInstallReferrer(Bundle request) throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();

      Bundle result;
      try {
         data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
         data.writeInt(1);
         // The request is written without a null check, so callers must pass a Bundle.
         request.writeToParcel(data, 0);
         this.remote.transact(1, data, reply, 0);
         // Rethrows a failure reported by the remote side before any result is read.
         reply.readException();
         // A 0 flag means the remote side returned no Bundle, and null is returned.
         if(reply.readInt() != 0) {
            result = (Bundle)Bundle.CREATOR.createFromParcel(reply);
         } else {
            result = null;
         }
      } finally {
         // Both parcels are recycled even when transact or reading throws.
         reply.recycle();
         data.recycle();
      }

      return result;
   }
}
