/*
 * Bound Android service whose work is starting and stopping the Nimble authentication broadcast
 * receiver through NimbleAuthenticationHelper. A client binds, casts the returned binder to
 * Binder, gets the service and calls doSplashLogin. The receiver is stopped when the service is
 * destroyed.
 */
package com.ea.gp.thesims4companion.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ea.gp.thesims4companion.DebugSupport.TraceAuth;
import com.ea.gp.thesims4companion.helpers.NimbleAuthenticationHelper;

public class NimbleLoginService  extends Service{
    private static final String TAG = "NimbleLoginService";
    private Binder binder = new Binder();


    /**
     * Local binder that hands bound clients in the same process the service instance.
     */
    public class Binder extends android.os.Binder{
        public Service getService(){
            return NimbleLoginService.this;
        }
    }

    public IBinder onBind(Intent intent){
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent){
        TraceAuth.Log(TAG, "OnUnbind");
        // Returning false tells Android not to call onRebind when clients bind again.
        return false;
    }

    @Override
    public void onDestroy(){
        TraceAuth.Log(TAG, "OnDestroy");
        NimbleAuthenticationHelper.stopBroadcastReceiver();
    }

    // Starts the authentication broadcast receiver, which runs doFinishRunnable when done
    public void doSplashLogin(Runnable doFinishRunnable) {
        NimbleAuthenticationHelper.startBroadcastReciever(doFinishRunnable);
    }
}
