/*
 * Schedules repeating AlarmManager alarms per integer task id and routes each alarm back to the
 * registered ITimerListener. addTimerTask stores a TimerData in m_config and sets an RTC_WAKEUP
 * alarm whose PendingIntent targets TimerBroadcastReceiver. The receiver posts the id to the
 * static m_handler, which looks the id up in m_config and calls onTimerTick. The handler exists
 * only once onStartCommand has run, either directly or through onBind, so ticks that arrive
 * earlier are dropped. removeTimerTask and onDestroy cancel alarms, and reconfigureTimerTask
 * reschedules an existing task with new timing.
 */
package com.welrovo.MoForMobile.Services.Timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;

import com.welrovo.MoForMobile.General.AppManagerSingleton;

import java.util.Date;

public class TimerService extends Service {

  /**
   * Added to the task id to form the PendingIntent request code, so each task gets its own
   * PendingIntent; for example, task 5 uses 3475099.
   */
  private static final int BASE_REQUESTCODE = 3475094;

  public class TimerData {
    public ITimerListener listener;
    public int frequency_ms;
    public int delay_ms;
    public Intent intent;
    public PendingIntent operation;
  }

  public static final String TASK_ID = "task_id";

  public class TimerServiceBinder extends Binder {
    public TimerService getService() {
      return TimerService.this;
    }
  }

  private boolean m_onStartExecuted = false;
  private final IBinder m_binder = new TimerServiceBinder();
  private SparseArray<TimerData> m_config = new SparseArray<TimerData>();
  private static final int myID = 157887357;
  /**
   * Static so that TimerBroadcastReceiver, which has no reference to the service, can reach it.
   */
  public static Handler m_handler = null;
  public static final boolean START_FOREGROUND = false;


  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Makes sure repeated start or bind calls create the handler only once; onDestroy clears the
    // flag.
    if (!m_onStartExecuted) {
      super.onStartCommand(intent, flags, startId);

      m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          try {
            // Ticks for ids no longer in m_config are ignored, such as an alarm that was already
            // delivered for a removed task.
            if (m_config.get(msg.what) != null) {
              TimerData data = m_config.get(msg.what);
              data.listener.onTimerTick();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };


      m_onStartExecuted = true;
    }

    // START_STICKY asks the system to recreate the service if it is killed.
    return (START_STICKY);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    // Returning true makes the system call onRebind when clients bind again.
    return (true);
  }

  @Override
  public void onDestroy() {
    m_onStartExecuted = false;


    // Cancels the alarm of every registered task; a failure is logged and the loop continues with
    // the next task.
    for (int i = 0; i < m_config.size(); i++) {
      try {
        AlarmManager am = (AlarmManager) (getApplicationContext().getSystemService(Context.ALARM_SERVICE));
        am.cancel(m_config.valueAt(i).operation);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding runs the start logic, so the handler exists even if the service was never started.
    onStartCommand(intent, 0, 0);
    return (m_binder);
  }

  public void addTimerTask(int taskID, ITimerListener listener, int delay_ms, int frequency_ms) {

    // Re-adding an existing id first cancels its old alarm, so one alarm per id remains.
    removeTimerTask(taskID);

    TimerData data = new TimerData();

    data.delay_ms = delay_ms;
    data.frequency_ms = frequency_ms;
    data.listener = listener;

    // schedule alarm
    AlarmManager am = (AlarmManager) (getApplicationContext().getSystemService(Context.ALARM_SERVICE));

    data.intent = new Intent(getApplicationContext(), TimerBroadcastReceiver.class);
    data.intent.putExtra(TASK_ID, taskID);
    data.operation = PendingIntent.getBroadcast(getApplicationContext(), BASE_REQUESTCODE + taskID, data.intent, PendingIntent.FLAG_UPDATE_CURRENT);

    // First tick in wall-clock time; with a 5000 ms delay at time T, it fires at T+5000 and then
    // every frequency_ms.
    long triggerTime = System.currentTimeMillis() + data.delay_ms;

    am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, data.frequency_ms, data.operation);

    m_config.put(taskID, data);
  }

  public void reconfigureTimerTask(int taskID, int delay_ms, int frequency_ms) throws Exception {
    if (m_config.get(taskID) != null) {
      TimerData data = m_config.get(taskID);

      // remove old delay and apply new delay

      data.delay_ms = delay_ms;
      data.frequency_ms = frequency_ms;

      AlarmManager am = (AlarmManager) (getApplicationContext().getSystemService(Context.ALARM_SERVICE));
      long triggerTime = System.currentTimeMillis() + data.delay_ms;

      AppManagerSingleton.getLogManager().add("TimerService", "reconfigureTimerTask", "triggerTime = " + triggerTime, "TRACE");
      AppManagerSingleton.getLogManager().add("TimerService", "reconfigureTimerTask", "current time = " + new Date().getTime(), "TRACE");

      // Reuses the stored PendingIntent, so AlarmManager replaces this task's alarm instead of
      // adding a second one.
      am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, data.frequency_ms, data.operation);

    }
    else {
      // Unknown ids throw here, while removeTimerTask silently ignores them.
      throw (new Exception());
    }
  }

  public void removeTimerTask(int taskID) {
    try {
      if (m_config.get(taskID) != null) {
        TimerData data = m_config.get(taskID);
        AlarmManager am = (AlarmManager) (getApplicationContext().getSystemService(Context.ALARM_SERVICE));
        am.cancel(data.operation);
        data.operation.cancel();
        m_config.remove(taskID);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
