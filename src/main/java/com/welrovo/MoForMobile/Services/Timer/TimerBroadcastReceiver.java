/*
 * Receives the repeating alarm broadcasts set up by TimerService and passes each one's task id, as
 * a message, to the service's static handler.
 */
package com.welrovo.MoForMobile.Services.Timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

public class TimerBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    // Broadcasts that arrive before the service has started, or that carry no task id, are
    // dropped.
    if (TimerService.m_handler != null && intent.hasExtra(TimerService.TASK_ID)) {
      Message m = new Message();
      m.what = intent.getIntExtra(TimerService.TASK_ID, -1);
      TimerService.m_handler.sendMessage(m);
    }

  }
}
