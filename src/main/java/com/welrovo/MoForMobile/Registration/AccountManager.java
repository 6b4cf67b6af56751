/*
 * Creates or edits a user account on a server and reports the outcome to subscribed listeners.
 * Callers first store the account fields, configuration manager and app data, then call
 * startCreateAccount or startEditAccount. Both hand everything to a reused AccountUploader along
 * with a Handler built in the constructor. The server reply comes back later as a Message on that
 * Handler's thread, where handleCallback sorts it by marker strings into success or failure for
 * each listener. Before each failure is reported, and when starting the upload throws, the
 * registration held by AppManagerSingleton is forgotten.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountManager {
    private static String CLASSNAME = "AccountManager";

    /**
     * These fields are copied into the uploader at each start call, and they are public, so values
     * assigned to them directly are sent too.
     */
    public String m_firstname, m_lastname, m_password, m_email, m_phone;

    /**
     * Sent to the upload service as its timeout extra; no setter here changes it, so every upload
     * uses 10000.
     */
    private int m_maxWait = 10000;
    private ConfigurationManager m_configManager;
    private String m_appName, m_appVersion;

    private Context m_context;
    /**
     * Listeners are called in subscription order; duplicates are kept, and each entry gets its own
     * call.
     */
    private List<IAccountManagerListener> m_accountListeners = new ArrayList<IAccountManagerListener>();
    /**
     * Created on the first start call and then reused; each start call re-applies every setter,
     * including the action type, so nothing carries over from an earlier create or edit.
     */
    private AccountUploader m_accountUploader;
    private Handler m_accountHandler;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the manager must
     * be built on a thread that has one, and handleCallback runs on that thread.
     */
    public AccountManager(Context context) {
        m_context = context;
        m_accountHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleCallback(msg);
            }
        };
    }

    public void setAccountData(String firstname, String lastname, String password, String email,
            String phone) {
        m_firstname = firstname;
        m_lastname = lastname;
        m_password = password;
        m_email = email;
        m_phone = phone;
    }

    public void setConfigurationManager(ConfigurationManager configManager) {
        m_configManager = configManager;
    }

    public void setAppData(String appName, String appVersion) {
        m_appName = appName;
        m_appVersion = appVersion;
    }

    public void subscribeListener(IAccountManagerListener listener) {
        m_accountListeners.add(listener);
    }

    public void unsubscribeListener(IAccountManagerListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener subscribed twice is
        // still subscribed once.
        m_accountListeners.remove(listener);
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public void handleCallback(Message msg) {
        try {
            AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback",
                    "Checking response from server...", "INFO");

            Bundle data = msg.getData();

            // A missing result key, as in the empty bundle that upload sends after an exception,
            // counts as a failure and is reported with a fixed message.
            if (data.get("result") == null) {
                AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback",
                        "Callback did not have a response!", "WARNING");

                AppManagerSingleton.getRegistrationStorage().forget();

                // Each listener call has its own try, so a listener that throws is logged and the
                // rest are still notified. Listeners must not subscribe or unsubscribe inside a
                // callback: the ArrayList iterator would throw into the outer catch, and later
                // listeners would be skipped.
                for (IAccountManagerListener listener : m_accountListeners) {
                    try {
                        listener.onAccountFailed("No result message received!");
                    } catch (Exception e) {
                        AppManagerSingleton.getLogManager().add(CLASSNAME,
                                "handleCallback: listener.onAccountCreationFailed (no result)",
                                "Message: " + e.getMessage(), "ERROR");
                    }
                }
            } else {
                String response = (String) data.get("result");
                // The error marker is tested before the success marker, so a response containing
                // both is reported as a failure.
                if (response.contains("]]~Error")) {
                    AppManagerSingleton.getRegistrationStorage().forget();

                    for (IAccountManagerListener listener : m_accountListeners) {
                        try {
                            listener.onAccountFailed(response);
                        } catch (Exception e) {
                            AppManagerSingleton.getLogManager().add(CLASSNAME,
                                    "handleCallback: listener.onAccountCreationFailed",
                                    "Message: " + e.getMessage(), "ERROR");
                        }
                    }
                } else if (response.contains("http200OKhttp200")) {
                    // Success is the only outcome that leaves the registration storage untouched.
                    for (IAccountManagerListener listener : m_accountListeners) {
                        try {
                            listener.onAccountSuccess();
                        } catch (Exception e) {
                            AppManagerSingleton.getLogManager().add(CLASSNAME,
                                    "handleCallback: listener.onAccountCreationSuccess",
                                    "Message: " + e.getMessage(), "ERROR");
                        }
                    }
                } else {
                    // A response that matches neither marker is a failure, and listeners get it
                    // unchanged.
                    AppManagerSingleton.getRegistrationStorage().forget();

                    for (IAccountManagerListener listener : m_accountListeners) {
                        try {
                            listener.onAccountFailed(response);
                        } catch (Exception e) {
                            AppManagerSingleton.getLogManager().add(CLASSNAME,
                                    "handleCallback: listener.onAccountCreationFailed (unknown error)",
                                    "Message: " + e.getMessage(), "ERROR");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches errors outside listener calls, such as a result value that fails the String
            // cast; no listener is notified then.
            AppManagerSingleton.getLogManager().add(CLASSNAME, "handleCallback",
                    "Message: " + e.getMessage(), "ERROR");
            e.printStackTrace();
        }
    }

    /**
     * This only starts the upload, and the outcome arrives later through handleCallback.
     * setConfigurationManager must be called first; otherwise reading the account settings throws,
     * the registration storage is forgotten and the exception is rethrown.
     */
    public void startCreateAccount() throws Exception {
        AppManagerSingleton.getLogManager().add(CLASSNAME, "startCreateAccount", "start", "INFO");
        try {
            if (m_accountUploader == null) {
                m_accountUploader = new AccountUploader();
            }

            m_accountUploader.setCreateAccount();
            m_accountUploader.setContext(m_context);
            m_accountUploader.setHandler(m_accountHandler);
            m_accountUploader.setMaxWait(m_maxWait);
            m_accountUploader.setAccountData(m_firstname, m_lastname, m_password, m_email, m_phone);
            m_accountUploader.setApp(m_appName, m_appVersion);
            m_accountUploader.setConfiguration(m_configManager.getAccountSettings());
            m_accountUploader.upload();
        } catch (Exception e) {
            AppManagerSingleton.getLogManager().add(CLASSNAME, "startRegistration",
                    "Error: " + e.getMessage(), "ERROR");
            AppManagerSingleton.getRegistrationStorage().forget();
            throw e;
        }
    }

    /**
     * Runs the same steps as startCreateAccount, except that setEditAccount makes the uploader
     * post to the edit URL.
     */
    public void startEditAccount() throws Exception {
        AppManagerSingleton.getLogManager().add(CLASSNAME, "startCreateAccount", "start", "INFO");
        try {
            if (m_accountUploader == null) {
                m_accountUploader = new AccountUploader();
            }

            m_accountUploader.setEditAccount();
            m_accountUploader.setContext(m_context);
            m_accountUploader.setHandler(m_accountHandler);
            m_accountUploader.setMaxWait(m_maxWait);
            m_accountUploader.setAccountData(m_firstname, m_lastname, m_password, m_email, m_phone);
            m_accountUploader.setApp(m_appName, m_appVersion);
            m_accountUploader.setConfiguration(m_configManager.getAccountSettings());
            m_accountUploader.upload();
        } catch (Exception e) {
            AppManagerSingleton.getLogManager().add(CLASSNAME, "startRegistration",
                    "Error: " + e.getMessage(), "ERROR");
            AppManagerSingleton.getRegistrationStorage().forget();
            throw e;
        }
    }
}
