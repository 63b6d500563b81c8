/*
 * Stand-in for the AMap location SDK 1.x: hands location requests on to Android's own
 * LocationManager. Provider "lbs" means the network provider, plus GPS while GPS is enabled;
 * other names are Android provider names. Fixes arrive on the main thread as AMapLocation; a
 * request the system refuses is answered with an AMapLocation whose error code is not 0.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private static final String AMAP_NETWORK = "lbs";

	private final LocationManager locationManager;
	private final Map<AMapLocationListener, List<LocationListener>> requests = new HashMap<AMapLocationListener, List<LocationListener>>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context.getApplicationContext());
	}

	/**
	 * 对之后的 "lbs" 请求生效
	 */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * AMap treats a minTime of -1 as a single fix, but here it is passed to Android unchanged, so
	 * this stub has no one-shot mode.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		List<String> providers = new ArrayList<String>();
		if (AMAP_NETWORK.equals(provider)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnable) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
		} else {
			providers.add(provider);
		}
		List<LocationListener> relays = requests.get(listener);
		if (relays == null) {
			relays = new ArrayList<LocationListener>();
			requests.put(listener, relays);
		}
		// With "lbs" and GPS on, each provider gets its own relay. The listener therefore receives
		// network and GPS fixes separately rather than one combined AMap fix per interval.
		for (String name : providers) {
			Relay relay = new Relay(listener);
			try {
				locationManager.requestLocationUpdates(name, minTime, minDistance, relay, Looper.getMainLooper());
				relays.add(relay);
			} catch (SecurityException e) {
				listener.onLocationChanged(new AMapLocation(name, new AMapLocException(AMapLocException.ERROR_REQUEST, e.getMessage())));
			} catch (IllegalArgumentException e) {
				listener.onLocationChanged(new AMapLocation(name, new AMapLocException(AMapLocException.ERROR_REQUEST, e.getMessage())));
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> relays = requests.remove(listener);
		if (relays != null) {
			for (LocationListener relay : relays) {
				locationManager.removeUpdates(relay);
			}
		}
	}

	/**
	 * 停止全部定位请求
	 */
	public void destroy() {
		for (List<LocationListener> relays : requests.values()) {
			for (LocationListener relay : relays) {
				locationManager.removeUpdates(relay);
			}
		}
		requests.clear();
	}

	/**
	 * 把系统的定位结果转成 AMapLocation
	 */
	private static class Relay implements LocationListener {
		private final AMapLocationListener listener;

		Relay(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			listener.onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
