/*
 * Takes one network location fix through the AMap SDK and saves latitude, longitude, province and
 * city to local preferences. onStartCommand builds the proxy and registers the listener. Only the
 * AMapLocation callback acts. On the first fix whose error code is 0, it writes the values,
 * unregisters, destroys the proxy and stops the service. Failed fixes are ignored, so updates keep
 * arriving until one succeeds.
 */
package com.renleren.doing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renleren.doing.util.SharePerfenceUtils;

/**
 * 高德网络定位一次，把经纬度和所在省、市存入本地后结束
 */
public class LocationService extends Service {

	private Context context;
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// 只用网络定位，每60秒、移动15米请求一次，定位成功后在回调中停止
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, aMapLocationListener);
		return super.onStartCommand(intent, flags, startId);
	}

	AMapLocationListener aMapLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// A non-zero error code means no usable fix, so the listener stays registered and
			// waits for the next update.
			if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
				// Coordinates are stored as their decimal text form, not as numbers.
				SharePerfenceUtils.getInstance(context).setAtitude(aMapLocation.getLatitude() + "");
				SharePerfenceUtils.getInstance(context).setLongitude(aMapLocation.getLongitude() + "");
				SharePerfenceUtils.getInstance(context).setProvince(aMapLocation.getProvince());
				SharePerfenceUtils.getInstance(context).setCity(aMapLocation.getCity());
				// Unregistering before destroy stops further callbacks once the values are saved.
				mLocationManagerProxy.removeUpdates(this);
				mLocationManagerProxy.destroy();
				stopSelf();
			}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
}
