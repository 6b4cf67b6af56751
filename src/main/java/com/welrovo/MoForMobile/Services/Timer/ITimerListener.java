/*
 * Callback that TimerService calls each time a registered task's alarm fires.
 */
package com.welrovo.MoForMobile.Services.Timer;

public interface ITimerListener {
  public void onTimerTick();
}
