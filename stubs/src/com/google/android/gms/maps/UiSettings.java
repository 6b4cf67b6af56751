/* Stand-in for Google Play services, written for this project: not the real library. */
package com.google.android.gms.maps;

public final class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
