/*
 * Connects a GoogleApiClient to the Sessions API with nothing remote behind it: connect sets the
 * connected flag and posts a successful binding result to the looper it was built with, and
 * getRemoteService then posts onConnected on the same looper; disconnect only clears the flag and
 * posts no callback.
 */
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * Part of the Google Fit stand-in: the connection that a GoogleApiClient holds for the Sessions
 * API. Nothing remote is behind it, so it connects at once and needs neither Play services nor a
 * sign-in.
 */
final class FitnessClient implements Api.Client {

    static final class Builder extends Api.AbstractClientBuilder<FitnessClient, Api.ApiOptions.NoOptions> {
        @Override
        public FitnessClient buildClient(Context context, Looper looper, ClientSettings settings,
                Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            return new FitnessClient(context.getPackageName(), looper, callbacks);
        }
    }

    private final String packageName;
    private final Handler handler;
    private final ConnectionCallbacks callbacks;
    private volatile boolean connected;

    private FitnessClient(String packageName, Looper looper, ConnectionCallbacks callbacks) {
        this.packageName = packageName;
        handler = new Handler(looper);
        this.callbacks = callbacks;
    }

    /**
     * Binding succeeds at once; the answers, here and in getRemoteService, come on the
     * GoogleApiClient's own thread, where it expects them.
     */
    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        connected = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
            }
        });
    }

    @Override
    public void disconnect(String reason) {
        connected = false;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onConnected(null);
            }
        });
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "Fitness stand-in, connected: " + connected);
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return packageName;
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }
}
