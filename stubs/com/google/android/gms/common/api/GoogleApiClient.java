/*
 * Stand-in for Google Play services' GoogleApiClient, which no registry here serves: it keeps the
 * context for the location stand-in and reports the connection on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;

        public Builder(Context context)
        {
            this.context = context;
        }

        /**
         * The API is ignored here; the real builder records it for the client to connect.
         */
        public Builder addApi(Api api)
        {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            this.connectionCallbacks = callbacks;
            return this;
        }

        // the stand-in's connection never fails
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this.context, this.connectionCallbacks);
        }
    }

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks)
    {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    public Context getContext()
    {
        return this.context;
    }

    public void connect()
    {
        this.connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if( !connecting )
                {
                    return;
                }
                connecting = false;
                connected = true;
                // Runs only once the main looper processes the posted task; a disconnect before
                // then cancels it through the connecting flag.
                connectionCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect()
    {
        this.connecting = false;
        this.connected = false;
    }

    public boolean isConnected()
    {
        return this.connected;
    }

    public boolean isConnecting()
    {
        return this.connecting;
    }
}
