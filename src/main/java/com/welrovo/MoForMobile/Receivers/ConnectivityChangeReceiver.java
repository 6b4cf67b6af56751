package com.welrovo.MoForMobile.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

/**
 * Registered by Main for CONNECTIVITY_ACTION: hands each change to the ConnectionStatusManager.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppManagerSingleton.getConnectionStatusManager().onNetworkStatusChanged(context);
	}
}
