/*
 * Callbacks that RegistrationManager raises when a registration or unregistration reply comes
 * back, carrying failure details where the server or the manager supplied them.
 */
package com.welrovo.MoForMobile.Registration;

import org.json.JSONObject;

public interface IRegistrationManagerListener {
	
	public abstract void onRegistrationSuccess();
	public abstract void onRegistrationFailed(JSONObject failInfo);
	
	public abstract void onUnRegisterStart();
	public abstract void onUnRegistrationFailed(String failInfo);
	public abstract void onUnRegistrationSuccess();
}
