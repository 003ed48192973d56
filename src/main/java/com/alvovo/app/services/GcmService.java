/*
 * Registers and unregisters this device with Google Cloud Messaging on a background AsyncTask,
 * then hands the registration id to WpService so the site is told. One GoogleCloudMessaging
 * instance is created on first use, stored in mGCM, and reused by later tasks. The optional
 * Runnable runs on the background thread right after the WpService call returns. Because that call
 * only starts an asynchronous request, the Runnable does not wait for the site's answer. Each task
 * passes an error text, or an empty string on success, to onPostExecute, which logs it on the main
 * thread.
 */
package com.alvovo.app.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmService {
    private Context mContext;
    private WpService mWpService;
    private GoogleCloudMessaging mGCM;
    /**
     * The sender id passed to every mGCM.register call.
     */
    private static final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    public GcmService(Context context, WpService wpService) {
        mContext = context;
        this.mWpService = wpService;
    }

    /**
     * The no-argument forms pass null, so no callback runs.
     */
    public void register() {
        this.register(null);
    }
    public void unregister() {
        this.unregister(null);
    }

    public void register(final Runnable success) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                // The instance is created lazily from mContext the first time any task runs, then
                // kept for later tasks.
                if (mGCM == null) {
                    mGCM = GoogleCloudMessaging.getInstance(mContext);
                }
                try {
                    String regId = mGCM.register(PROJECT_NUMBER);
                    mWpService.registerClient(regId);
                    // Runs only when register returned without throwing, and before the site has
                    // answered.
                    if (success != null) {
                        success.run();
                    }
                } catch (IOException ex) {
                    // On IOException the Runnable is skipped and WpService is not called; the
                    // error text is logged in onPostExecute.
                    msg = "Error: " + ex.toString();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i("GCM.register", msg);
            }
        }.execute();

    }

    /**
     * Follows the same path as register(Runnable), but ends by calling WpService.unregisterClient.
     */
    public void unregister(final Runnable success) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                if (mGCM == null) {
                    mGCM = GoogleCloudMessaging.getInstance(mContext);
                }
                try {
                    // The registration id is fetched again so the server can drop it
                    String regId = mGCM.register(PROJECT_NUMBER);
                    mWpService.unregisterClient(regId);
                    if (success != null) {
                        success.run();
                    }
                } catch (IOException ex) {
                    msg = "Error: " + ex.toString();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i("GCM.unregister", msg);
            }
        }.execute();

    }
}
