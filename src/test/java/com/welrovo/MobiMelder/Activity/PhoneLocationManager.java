package com.welrovo.MobiMelder.Activity;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The phone's LocationManager as the app, which targets SDK 18, sees it: Android blocks the
 * GpsStatus listener only for apps that target SDK 31 and up, Robolectric for all.
 */
@Implements(LocationManager.class)
public class PhoneLocationManager extends ShadowLocationManager {

	@Override
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Override
	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
