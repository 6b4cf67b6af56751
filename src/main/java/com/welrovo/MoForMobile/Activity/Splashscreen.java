/*
 * Runs the app's startup screen: on first launch it wires the shared configuration download
 * manager to the app's configuration and registration managers, checks storage against fixed
 * limits, shows a splash image and starts the configuration download. The manager answers through
 * the listener callbacks, which either start the background services and open the main activity,
 * or route to a failure, login or scan-failure screen. The static m_started flag is shared by
 * every instance; once set, later launches skip setup and forward straight to the main activity.
 * The handler must be set up in onCreate before onStart, since the splash and download steps use
 * it.
 */
package com.welrovo.MoForMobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrovo.MoForMobile.Dialog.CustomAlertDialog;
import com.welrovo.MoForMobile.General.AppManagerSingleton;
import com.welrovo.MoForMobile.General.HardCodedValues;
import com.welrovo.MoForMobile.General.ValueSharer;
import com.welrovo.MoForMobile.Services.LocationInfoSingleton;
import com.welrovo.MoForMobile.Services.ServiceStarter;
import com.welrovo.MoForMobile.util.M4DateUtils;
import com.welrovo.MoForMobile.util.MemoryStatus;
import com.welrovo.MoForMobileGeneric.Configuration.ConfigurationDownloadManager;
import com.welrovo.MoForMobileGeneric.Configuration.ConfigurationDownloadSplashscreenSingleton;
import com.welrovo.MoForMobileGeneric.Configuration.IConfigurationDownloadListener;
import com.welrovo.MobiMelder.Activity.R;

import java.util.Date;

public class Splashscreen extends Activity implements IConfigurationDownloadListener {

    /**
     * Static, so it outlives each instance for the life of the process; it is set only in
     * startServices, after a configuration success.
     */
    public static boolean m_started = false;

    private ImageView m_imageView;
    private ConfigurationDownloadManager m_configDownloadHandler;

    @Override
    public void onCreate(Bundle icicle) {
        // When startup already finished, only the framework call runs; m_configDownloadHandler
        // stays null here, which startMainActivity checks before deinitialising.
        if (m_started) {
            super.onCreate(icicle);
            return;
        }

        try {
            // The handler is taken from a shared singleton and configured with this activity as
            // its listener; init is called only after all setters.
            m_configDownloadHandler = ConfigurationDownloadSplashscreenSingleton.m_configDownloadHandler;
            m_configDownloadHandler.setConfigurationManager(AppManagerSingleton.getConfigurationManager());
            m_configDownloadHandler.setRegistrationManager(AppManagerSingleton.getRegistrationManager());
            m_configDownloadHandler.setConfigurationDownloadListener(this);
            m_configDownloadHandler.setContext(getApplicationContext());
            m_configDownloadHandler.init();
        } catch (Exception e) {
            // The fatal error screen is launched and this activity finishes, but the method still
            // goes on into the second block below.
            AppManagerSingleton.getLogManager().add("Splashscreen", "onCreate", "Exception part 1: " + e.getMessage(), "FATAL");
            closeAppFatalError();
        }

        AppManagerSingleton.getLogManager().add("Splashscreen", "onCreate", "Startup at " + M4DateUtils.getDateString(new Date()), "INFO");
        try {
            @SuppressWarnings("deprecation")
            final Window window = getWindow();
            // The fullscreen flag is added before super.onCreate runs.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onCreate(icicle);

            // Stores the device's ANDROID_ID in shared static state for use elsewhere.
            ValueSharer.android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            AppManagerSingleton.getLogManager().add("Splashscreen", "onCreate", "Exception part 2: " + e.getMessage(), "FATAL");
            closeAppFatalError();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // After a completed startup, every later start skips the splash and forwards to the main
        // activity.
        if (m_started) {
            super.onStart();
            startMainActivity();
            return;
        }
        AppManagerSingleton.getLogManager().add("Splashscreen", "onStart", "Starting Activity splashscreen", "TRACE");

        super.onStart();
        //
        // We refuse to run if we are low on memory!!!
        //
        splashscreen();
    }

    @Override
    public void onRestart() {
        if (m_started) {
            super.onRestart();
            startMainActivity();
            return;
        }
        AppManagerSingleton.getLogManager().add("Splashscreen", "onRestart", "Starting Activity splashscreen", "TRACE");

        super.onRestart();
        splashscreen();
    }


    /**
     * Detaches the download handler (errors only printed), then opens Main by explicit package and
     * class name; CLEAR_TOP with SINGLE_TOP reuses an existing Main and drops activities above it,
     * and finish removes the splash from the back stack.
     */
    public void startMainActivity() {
        try {
            if (m_configDownloadHandler != null)
                m_configDownloadHandler.deInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClassName("com.welrovo.MobiMelder.Activity", "com.welrovo.MoForMobile.Activity.Main");
        startActivity(intent);
        finish();
    }

    private void splashscreen() {
        // Recomputes MemoryStatus.MemoryLimitReached from the internal and external limits in MB;
        // the flag is read on the next line, so the refresh must come first.
        MemoryStatus.RefreshMemoryLimitStatus(HardCodedValues.InternalMemorySizeLimitInMB, HardCodedValues.ExternalMemorySizeLimitInMB);
        if (!MemoryStatus.MemoryLimitReached) {
            startingApplication();
        } else {
            memoryLimitReached();
        }
    }

    /**
     * Neither button continues startup: shutdown only dismisses, and upload asks the upload
     * manager to prepare an upload with true before dismissing, so no configuration download
     * starts on this path.
     */
    public void memoryLimitReached() {
        AppManagerSingleton.getLogManager().add("SplashScreen", "memoryLimitReached", "Maximum memory used!", "INFO");

        final CustomAlertDialog alert = new CustomAlertDialog(this);
        alert.setTitle(getString(R.string.memory_limit)).setMessage(getString(R.string.memory_limit_dialog))
                .setNegativeButton(getString(R.string.memory_limit_dialog_shutdown), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }).setPositiveButton(getString(R.string.memory_limit_dialog_upload), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationInfoSingleton.m_uploadManager.prepareUpload(true);

                        alert.dismiss();
                    }
                });
        alert.show();
    }

    private void startingApplication() {
        // Layout and splash image are set before the download starts, so the image shows while the
        // manager works.
        setContentView(R.layout.splashscreen);

        // Get a handle to the ImageView of the layout.
        m_imageView = (ImageView) findViewById(R.id.splash1);
        // And assign the splash image to the ImageView.
        final Resources res = getResources();
        m_imageView.setImageDrawable(res.getDrawable(R.drawable.mobimelder_splash));

        startDownloadConfig();
    }

    private void startDownloadConfig() {
        try {
            // Failures here are only printed and no callback follows, so the splash stays on
            // screen.
            m_configDownloadHandler.startDownloadConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the configuration failure screen and finishes this activity.
     */
    private void closeAppConfigurationError() {
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClassName("com.welrovo.MobiMelder.Activity",
                "com.welrovo.MoForMobile.Activity.ConfigurationFailure");
        startActivity(intent);
        finish();
    }

    /**
     * Public so it can be reached from outside; opens the fatal error screen with the same flags
     * as the other exits.
     */
    public void closeAppFatalError() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClassName("com.welrovo.MobiMelder.Activity"
                , "com.welrovo.MoForMobile.Activity.FatalError");
        startActivity(intent);
        finish();
    }

    private void startServices() {
        // The first success starts the services and opens Main; later successes, from the reused
        // singleton handler, only update the services. The flag is set after the branch so the
        // first call takes the start path.
        if (m_started) {
            ServiceStarter.updateServices();
        } else {
            ServiceStarter.startServices(getApplicationContext());
            startMainActivity();
        }
        m_started = true;
    }

    /**
     * @see IConfigurationDownloadListener
     */
    @Override
    public void onConfigurationSuccess() {
        startServices();
    }

    /**
     * @see IConfigurationDownloadListener
     */
    @Override
    public void onConfigurationFailure() {
        closeAppConfigurationError();
    }

    /**
     * @see IConfigurationDownloadListener
     */
    @Override
    public void onNotRegistered(Intent intent) {
        // The intent comes from the manager and is launched unchanged; this activity is not
        // finished, so it stays beneath the new screen.
        startActivity(intent);
    }

    /**
     * @see IConfigurationDownloadListener
     */
    @Override
    public void onRegistrationSuccess() {
        try {
            AppManagerSingleton.getLogManager().add("Splashscreen", "startingApplication", "Start getting config", "INFO");
            // Once registered, the download is started again; unlike startDownloadConfig, a
            // failure here is logged as fatal and closes the app.
            m_configDownloadHandler.startDownloadConfig();
        } catch (Exception e) {
            AppManagerSingleton.getLogManager().add("Splashscreen", "startingApplication", "No config available: " + e.getMessage(), "FATAL");
            closeAppFatalError();
        }
    }

    /**
     * @see IConfigurationDownloadListener
     */
    @Override
    public void onRegistrationFailed(String message) {
        final Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final Bundle extras = new Bundle();
        // The failure text travels as an extra under LoginFailure.MESSAGE; this activity is not
        // finished.
        extras.putString(LoginFailure.MESSAGE, message);
        i.setClassName("com.welrovo.MobiMelder.Activity",
                "com.welrovo.MoForMobile.Activity.LoginFailure");
        i.putExtras(extras);
        startActivity(i);
    }

    /**
     * @see IConfigurationDownloadListener
     */
    @Override
    public void onScanFailed() {
        // Opens the scan failure screen without finishing this activity.
        final Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setClassName("com.welrovo.MobiMelder.Activity",
                "com.welrovo.MoForMobile.Activity.RegistrationFailureScanFailed");
        startActivity(i);
    }

    /**
     * @see IConfigurationDownloadListener
     */
    @Override
    public void onGeneralFailure() {
        // Any general failure reported by the manager ends on the fatal error screen.
        closeAppFatalError();
    }

}
