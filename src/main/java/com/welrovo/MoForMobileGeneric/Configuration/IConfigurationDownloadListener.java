/*
 * Callbacks through which ConfigurationDownloadManager reports configuration, QR scan and
 * registration outcomes. onNotRegistered carries the intent for the caller to start.
 */
package com.welrovo.MoForMobileGeneric.Configuration;

import android.content.Intent;

public interface IConfigurationDownloadListener {

    void onConfigurationSuccess();
    
    void onNotRegistered(Intent qrIntent);
    void onConfigurationFailure();

    void onScanFailed();
    void onGeneralFailure();

    void onRegistrationSuccess();
    void onRegistrationFailed(String message);
}
