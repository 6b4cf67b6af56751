package com.welrovo.MobiMelder.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does under Robolectric what Android does for the app: a phone with mounted storage and free
 * space, a Wi-Fi network, GPS and a back camera (PhoneCamera); GPS fixes, passing time and its
 * alarms; the launcher's start and an activity stack (a started activity comes to the front, a
 * finished one leaves it and hands back its result); the IntentServices that the app starts, run
 * in turn, and AsyncTasks run in line. Bound services come up through Robolectric's real binding
 * (robolectric.bindRealServices); intents for other apps wait in external() for the test.
 */
public class Host {

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final Application m_app = RuntimeEnvironment.getApplication();
	private final List<Entry> m_stack = new ArrayList<Entry>();
	private final List<Intent> m_external = new ArrayList<Intent>();

	public Host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 GB free of 2 GB, in blocks of 4 kB
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 500000, 250000, 250000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 250000, 250000);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		setNetworks(true, false);
		setGps(true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	/** Switches the phone's GPS on or off in its location settings. */
	public void setGps(boolean on) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		// Android reads this key, moved to the secure settings, from there when asked for it in
		// the system settings; Robolectric keeps the two apart.
		ContentResolver resolver = m_app.getContentResolver();
		Settings.System.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED,
				Settings.Secure.getString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
	}

	/** A GPS fix, five seconds after the last, at this place, accuracy in metres and speed in m/s. */
	public void fix(double latitude, double longitude, float accuracy, float speed) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		settle();
	}

	/** Time passes on the phone: the clock moves on and the alarms that come due go off. */
	public void passTime(long millis) {
		AlarmManager alarms = (AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE);
		long end = System.currentTimeMillis() + millis;
		ShadowAlarmManager.ScheduledAlarm next;
		while ((next = shadowOf(alarms).peekNextScheduledAlarm()) != null && next.triggerAtTime <= end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next.triggerAtTime - System.currentTimeMillis())));
			shadowOf(alarms).fireAlarm(next);
			settle();
		}
		ShadowSystemClock.advanceBy(Duration.ofMillis(end - System.currentTimeMillis()));
		settle();
	}

	/** The home key: the activity in front goes to the background. */
	public void home() {
		m_stack.get(m_stack.size() - 1).controller.pause().stop();
	}

	/** The app's icon again, with the app still running: its activity in front comes back. */
	public Activity back() {
		m_stack.get(m_stack.size() - 1).controller.restart().resume();
		return settle();
	}

	private LocationManager locationManager() {
		return (LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The phone's networks from now on: Wi-Fi and mobile data, each connected or not. */
	public void setNetworks(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
		NetworkInfo mobileInfo = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static NetworkInfo network(int type, String typeName, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	/** The launcher's tap on the app's icon: the launcher activity comes up. */
	public Activity launch() {
		return start(m_app.getPackageManager().getLaunchIntentForPackage(m_app.getPackageName()));
	}

	/** Runs the main looper, the started services and activities until nothing is left to do. */
	public Activity settle() {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent service;
			while ((service = shadowOf(m_app).getNextStartedService()) != null) {
				runService(service);
				busy = true;
			}
			IntentForResult started;
			while (front() != null && (started = shadowOf(front()).getNextStartedActivityForResult()) != null) {
				start(started.intent, started.requestCode);
				busy = true;
			}
			for (int i = m_stack.size() - 1; i >= 0; i--) {
				if (m_stack.get(i).controller.get().isFinishing()) {
					close(i);
					busy = true;
				}
			}
		}
		return front();
	}

	/** Opens an activity of the app with this intent, as another app or the system would. */
	public Activity start(Intent intent) {
		start(intent, -1);
		return front();
	}

	/** Another app answers the request that the activity in front made of it. */
	public Activity answer(Intent request, int resultCode, Intent data) {
		m_external.remove(request);
		shadowOf(front()).receiveResult(request, resultCode, data);
		return settle();
	}

	/** The dialog shown last, if it is still showing. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The message of a dialog of the app (CustomAlertDialog). */
	public static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tvCustomAlertDialogText)).getText().toString();
	}

	public Activity front() {
		return m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1).controller.get();
	}

	/** Intents for other apps (a scanner, a browser) that the app started, oldest first. */
	public List<Intent> external() {
		return m_external;
	}

	private void start(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(m_app.getPackageName())) {
			m_external.add(intent);
			return;
		}
		Class<? extends Activity> type = load(component.getClassName()).asSubclass(Activity.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < m_stack.size(); i++) {
				if (m_stack.get(i).controller.get().getClass() == type) {
					while (m_stack.size() > i + 1)
						close(m_stack.size() - 1);
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
						ActivityController<? extends Activity> top = m_stack.get(i).controller;
						top.pause().newIntent(intent).resume();
						return;
					}
					close(i);
					break;
				}
			}
		}
		Entry below = m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1);
		if (below != null)
			below.controller.pause();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		m_stack.add(new Entry(controller, intent, requestCode));
		if (below != null)
			below.controller.stop();
	}

	/** Takes activity i off the stack; the one below it gets its result and comes to the front. */
	private void close(int i) {
		Entry entry = m_stack.remove(i);
		boolean wasFront = i == m_stack.size();
		Activity activity = entry.controller.get();
		// the others were stopped when an activity came in front of them
		if (wasFront)
			entry.controller.pause().stop();
		entry.controller.destroy();
		if (wasFront && !m_stack.isEmpty()) {
			ActivityController<? extends Activity> below = m_stack.get(m_stack.size() - 1).controller;
			if (entry.requestCode >= 0)
				shadowOf(below.get()).receiveResult(entry.intent, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			below.restart().resume();
		}
	}

	private void runService(Intent intent) {
		Class<?> type = load(intent.getComponent().getClassName());
		// A plain service of this app does its work once bound, as the app binds each one.
		if (!IntentService.class.isAssignableFrom(type))
			return;
		IntentServiceController<? extends IntentService> controller =
				Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create();
		try {
			Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(controller.get(), intent);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		controller.destroy();
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
