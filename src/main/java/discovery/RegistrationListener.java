/*
 * Reports the stored callback name through ResultReporter when network service registration fails,
 * or when the service gets registered under a name other than the one requested. Unregistration
 * events are ignored.
 */
package discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

final class RegistrationListener implements NsdManager.RegistrationListener {

    final String serviceName;
    final String onResult;

    RegistrationListener(String serviceName, String onResult) {
        this.serviceName = serviceName;
        this.onResult = onResult;
    }

    @Override
    public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        ResultReporter.report(onResult);
    }

    @Override
    public void onServiceRegistered(NsdServiceInfo serviceInfo) {
        // The system can change the name when the requested one clashes with another service on
        // the network.
        if (!serviceName.equals(serviceInfo.getServiceName())) {
            ResultReporter.report(onResult);
        }
    }

    @Override
    public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
    }

    @Override
    public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
    }
}
