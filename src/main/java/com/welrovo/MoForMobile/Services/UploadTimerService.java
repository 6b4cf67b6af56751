/*
 * Runs a repeating upload trigger. The first successful start reads a delay and an interval in
 * milliseconds from the intent extras and schedules a java.util.Timer at that fixed rate. Each
 * tick runs on the timer's thread and only posts a TIME_TO_UPLOAD message to a static Handler, so
 * prepareUpload(false) on LocationInfoSingleton's upload manager runs on the thread that created
 * the handler. Later starts and binds return early, and onDestroy cancels the timer.
 */
package com.welrovo.MoForMobile.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.util.Timer;
import java.util.TimerTask;

public class UploadTimerService extends Service {

    /**
     * The message code the timer task sends; the handler logs any other code as unknown.
     */
    public static final int TIME_TO_UPLOAD = 1135435434;

    private Timer m_timer;
    private boolean m_onStartExecuted = false;
    /**
     * Both stay -1 when the extras lack them, and Timer rejects a negative delay or a period of
     * zero or less with IllegalArgumentException. The catch below logs that exception and leaves
     * the service unscheduled.
     */
    private int m_uploadDelay = -1;
    private int m_uploadInterval = -1;

    private static Handler m_uploadTimerHandler = null;

    /*
     * UploadTimerServiceBinder
     */
    public class UploadTimerServiceBinder extends Binder {
        public UploadTimerService getService() {
            return UploadTimerService.this;
        }
    }

    private final IBinder m_binder = new UploadTimerServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppManagerSingleton.getLogManager().add(UploadTimerService.class.getSimpleName(), "onStartCommand", "Starting service", "INFO");

        try {
            synchronized (this) {        // to ensure that initialization is performed only once
                // The flag is set only after scheduling succeeds, so a start that failed, for
                // example with no interval extra, is tried again on the next start or bind.
                if (m_onStartExecuted)
                    return START_REDELIVER_INTENT;
                else {

                    // get upload interval and delay from sender
                    if (intent.getExtras() != null) {
                        // A restart after the process died redelivers the start intent, so its
                        // extras are read again.
                        if (intent.getExtras().containsKey("uploaddelay")) {
                            m_uploadDelay = intent.getExtras().getInt("uploaddelay");
                        }
                        if (intent.getExtras().containsKey("uploadinterval")) {
                            m_uploadInterval = intent.getExtras().getInt("uploadinterval");
                        }
                    }

                    // create the handler for handlemessage of timer
                    m_uploadTimerHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case TIME_TO_UPLOAD:
                                    // Without an upload manager the tick is only logged; the timer
                                    // keeps running and later ticks try again.
                                    if (LocationInfoSingleton.m_uploadManager == null)
                                        AppManagerSingleton.getLogManager().add(UploadTimerService.class.getSimpleName(), "onStartCommand", "uploadTimerHandler: uploadmanager not set!", "ERROR");
                                    else {
                                        AppManagerSingleton.getLogManager().add(UploadTimerService.class.getSimpleName(), "onStartCommand", "uploadTimerHandler: prepare to upload!", "INFO");
                                        LocationInfoSingleton.m_uploadManager.prepareUpload(false);
                                    }
                                    break;
                                default:
                                    AppManagerSingleton.getLogManager().add(UploadTimerService.class.getSimpleName(), "onStartCommand", "uploadTimerHandler: unknown message!", "ERROR");
                            }
                        }
                    };

                    // The task only hands off to the handler, so the upload never starts on the
                    // timer's own thread.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message m = new Message();
                            m.what = TIME_TO_UPLOAD;
                            m_uploadTimerHandler.sendMessage(m);
                        }
                    };

                    // stop already started timer if necessary
                    if (m_timer != null) {
                        // On a retry after a failed schedule, the Timer created before the
                        // exception still exists with its thread, so it is cancelled before a new
                        // one is made.
                        m_timer.cancel();
                        m_timer = null;
                    }

                    // start timer with above parameter
                    m_timer = new Timer();
                    // Example: a delay of 60000 and an interval of 300000 give a first tick after
                    // one minute and then one every five minutes; at a fixed rate, late ticks run
                    // back to back to catch up.
                    m_timer.scheduleAtFixedRate(timerTask, m_uploadDelay, m_uploadInterval);

                    m_onStartExecuted = true;
                }
            }
        }
        catch (Exception ex) {
            AppManagerSingleton.getLogManager().add(UploadTimerService.class.getSimpleName(), "onStartCommand", "Starting service failed: " + ex.getMessage(), "ERROR");
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        AppManagerSingleton.getLogManager().add(UploadTimerService.class.getSimpleName(), "onDestroy", "Destroying service...", "INFO");

        if (m_timer != null)
            m_timer.cancel();

        AppManagerSingleton.getLogManager().add(UploadTimerService.class.getSimpleName(), "onDestroy", "Destroying service...done", "INFO");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding runs the same start logic with the bind intent, so binding alone can start the
        // timer, and a bind after a successful start changes nothing.
        onStartCommand(intent, 0, 0);
        return m_binder;
    }
}
