/*
 * Callbacks for activity lifecycle steps, plus one for entering picture mode.
 */
package com.welrovo.MoForMobile.Services;

public interface IAppStatusListener {
	public void onPause();
	public void onCreate();
	public void onResume();
	public void onStop();
	public void onInPictureMode();
}
