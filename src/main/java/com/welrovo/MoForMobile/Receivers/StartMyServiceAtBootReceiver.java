/*
 * Declares a broadcast receiver; Android calls onReceive with the context and the delivered
 * broadcast intent.
 */
package com.welrovo.MoForMobile.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartMyServiceAtBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
