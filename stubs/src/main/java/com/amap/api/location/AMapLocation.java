/*
 * Stand-in for the AMap location SDK 1.x: a position fix. It is an android.location.Location;
 * province and city come from the fix's extras "province" / "city" when present (there is no
 * geocoder here).
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
	private final AMapLocException exception;

	AMapLocation(Location location) {
		super(location);
		this.exception = new AMapLocException();
	}

	AMapLocation(String provider, AMapLocException exception) {
		super(provider);
		this.exception = exception;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getProvince() {
		Bundle extras = getExtras();
		return extras == null ? null : extras.getString("province");
	}

	public String getCity() {
		Bundle extras = getExtras();
		return extras == null ? null : extras.getString("city");
	}
}
