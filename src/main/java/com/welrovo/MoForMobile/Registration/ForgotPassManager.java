/*
 * Sends a forgotten-password request for a stored e-mail address through ForgotPassUploader and
 * reports the outcome to subscribed listeners. Callers set the e-mail and configuration manager,
 * then call startForgotPass. The reply arrives later as a Message on a Handler created in the
 * constructor, and handleCallback sorts it into success or failure. Only an unrecognised response
 * and a failure to start clear the stored registration; a missing result or an error-marker
 * response leaves it in place.
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welrovo.MoForMobile.Configuration.ConfigurationManager;
import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.util.ArrayList;
import java.util.List;

public class ForgotPassManager {
    private static String CLASSNAME = "ForgotPassManager";

    /**
     * Public, so it can be assigned directly as well as through setForgotPassData; it is read only
     * when startForgotPass runs.
     */
    public String m_email;

    private int m_maxWait = 10000;
    private ConfigurationManager m_configManager;
    private String m_appName, m_appVersion;

    private Context m_context;
    /**
     * Listeners are notified in subscription order; duplicates are kept, and each entry gets its
     * own call.
     */
    private List<IForgotPassManagerListener> m_forgotPassListeners = new ArrayList<IForgotPassManagerListener>();
    /**
     * Created on the first startForgotPass and reused, with context, handler, e-mail and settings
     * re-applied on each call.
     */
    private ForgotPassUploader m_forgotPassUploader;
    private Handler m_accountHandler;

    public ForgotPassManager(Context context) {
        m_context = context;
        // Bound to the constructing thread's Looper, so construction needs a thread that has one,
        // and callbacks run on that thread.
        m_accountHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleCallback(msg);
            }
        };
    }

    public void setForgotPassData(String email) {
        m_email = email;
    }

    public void setConfigurationManager(ConfigurationManager configManager) {
        m_configManager = configManager;
    }

    public void setAppData(String appName, String appVersion) {
        m_appName = appName;
        m_appVersion = appVersion;
    }

    public void subscribeListener(IForgotPassManagerListener listener) {
        m_forgotPassListeners.add(listener);
    }

    public void unsubscribeListener(IForgotPassManagerListener listener) {
        m_forgotPassListeners.remove(listener);
    }

    /**
     * An empty bundle from a failed upload has no result key and ends in the no-result branch.
     */
    public void handleCallback(Message msg) {
        try {
            AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback",
                    "Checking response from server...", "INFO");

            Bundle data = msg.getData();

            if (data.get("result") == null) {
                AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback",
                        "Callback did not have a response!", "WARNING");

                // Each listener is called in its own try, so one that throws does not stop the
                // others; changing the list during a callback would make the iterator throw into
                // the outer catch.
                for (IForgotPassManagerListener listener : m_forgotPassListeners) {
                    try {
                        listener.onForgotPassFailed("No result message received!");
                    } catch (Exception e) {
                        AppManagerSingleton.getLogManager().add(CLASSNAME,
                                "handleCallback: listener.onForgotPassFailed (no result)",
                                "Message: " + e.getMessage(), "ERROR");
                    }
                }
            } else {
                String response = (String) data.get("result");
                // Checked before the success marker, so a response containing both markers is a
                // failure.
                if (response.contains("]]~Error")) {
                    for (IForgotPassManagerListener listener : m_forgotPassListeners) {
                        try {
                            listener.onForgotPassFailed(response);
                        } catch (Exception e) {
                            AppManagerSingleton.getLogManager().add(CLASSNAME,
                                    "handleCallback: listener.onForgotPassFailed",
                                    "Message: " + e.getMessage(), "ERROR");
                        }
                    }
                } else if (response.contains("http200OKhttp200")) {
                    for (IForgotPassManagerListener listener : m_forgotPassListeners) {
                        try {
                            listener.onForgotPassSuccess();
                        } catch (Exception e) {
                            AppManagerSingleton.getLogManager().add(CLASSNAME,
                                    "handleCallback: listener.onForgotPassSuccess",
                                    "Message: " + e.getMessage(), "ERROR");
                        }
                    }
                } else {
                    // This is the only branch here that clears the registration storage before
                    // notifying listeners.
                    AppManagerSingleton.getRegistrationStorage().forget();

                    for (IForgotPassManagerListener listener : m_forgotPassListeners) {
                        try {
                            listener.onForgotPassFailed(response);
                        } catch (Exception e) {
                            AppManagerSingleton.getLogManager().add(CLASSNAME,
                                    "handleCallback: listener.onForgotPassFailed (unknown error)",
                                    "Message: " + e.getMessage(), "ERROR");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches errors outside listener calls, such as a result that is not a String; no
            // listener is notified then.
            AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback",
                    "Message: " + e.getMessage(), "ERROR");
            e.printStackTrace();
        }
    }

    /**
     * The result arrives later through handleCallback. Without a configuration manager, reading
     * the forgot-pass settings throws; the registration storage is then forgotten and the
     * exception rethrown.
     */
    public void startForgotPass() throws Exception {
        AppManagerSingleton.getLogManager().add(CLASSNAME, "startCreateAccount", "start", "INFO");
        try {
            if (m_forgotPassUploader == null) {
                m_forgotPassUploader = new ForgotPassUploader();
            }

            m_forgotPassUploader.setContext(m_context);
            m_forgotPassUploader.setHandler(m_accountHandler);
            m_forgotPassUploader.setEmail(m_email);
            m_forgotPassUploader.setForgotPassConfigSettings(m_configManager.getForgotPassSettings());
            m_forgotPassUploader.upload();
        } catch (Exception e) {
            AppManagerSingleton.getLogManager().add(CLASSNAME, "startRegistration",
                    "Error: " + e.getMessage(), "ERROR");
            AppManagerSingleton.getRegistrationStorage().forget();
            throw e;
        }
    }
}
