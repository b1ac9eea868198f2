/*
 * Keeps the latest device position for page script. The constructor subscribes one listener to
 * whichever of the network and GPS providers are enabled at that moment. The listener writes each
 * fix as strings into a preferences store named locations, and getLocation reads them back as
 * JSON. Both sides synchronize on the store, so a read never mixes fields from two fixes. destroy
 * unsubscribes, and providers enabled after construction are never subscribed.
 */
package com.fs.BasePlugin;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;

import org.json.JSONObject;

public class location extends BasePlugin {


	/**
	 * The store is persistent, so a fix saved in an earlier run can still be returned if it passes
	 * the age checks.
	 */
	private shared store;
	public location(AppActivity parent) {
		super(parent);
		store=new shared(parent,"locations");
		lm = (LocationManager) parent.getSystemService(Context.LOCATION_SERVICE);  
		 if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {  
			 // A minimum time and distance of 0 request every update the provider produces.
			 lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,   
			  locationListener);
		 }  
		 if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {  
			 lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,   
			  locationListener);
		 }
	}

	
	

	LocationManager lm;
	
	/**
	 * Field initializers run before the constructor body, so this listener exists when
	 * requestLocationUpdates is called.
	 */
	private LocationListener locationListener = new LocationListener() {   
		  
		  
	@Override
	public void onLocationChanged(Location loc) {
		synchronized(store){
			// The time of storing, in milliseconds, is what getLocation uses to judge the fix's
			// age.
			store.put("time", ""+System.currentTimeMillis());
			store.put("经度", ""+loc.getLongitude());
			store.put("纬度", ""+loc.getLatitude());
			store.put("海拔", ""+loc.getAltitude());
			store.put("方向", ""+loc.getBearing());
			store.put("速度", ""+loc.getSpeed());
		}
	}
	  
	@Override
	public void onProviderDisabled(String provider) {   
		    
	}
	  
	@Override
	public void onProviderEnabled(String provider) {   
		    
	}
	  
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {  
		    switch (status) {   
		    case LocationProvider.OUT_OF_SERVICE:
		    	Log.i("location", "当前GPS状态为服务区外状态");
		        break;
		    case LocationProvider.TEMPORARILY_UNAVAILABLE:
		    	Log.i("location", "当前GPS状态为暂停服务状态");   
		        break;   
		    case LocationProvider.AVAILABLE:   
		    	Log.i("location", "当前GPS状态为可见状态");
		        break;   
		    }   
	}
	  };  
	  
	
	@JavascriptInterface
	public boolean isOpen(){
		LocationManager alm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);  

		if (alm  
				.isProviderEnabled(LocationManager.GPS_PROVIDER)  
				|| alm  
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {  
			return true;
		}
		return false;
	}
	@JavascriptInterface
	public String getLocation(long outtime) {	
		JSONObject ret=new JSONObject();
		synchronized(store){
			if(store.get("time",null)==null) return "null";
			try {
				ret.put("timestamp", store.get("time",""+System.currentTimeMillis()));
				JSONObject coords=new JSONObject();
				long time=Long.parseLong(store.get("time",""+System.currentTimeMillis()));
				long sys=System.currentTimeMillis();
				if(sys-time>outtime && outtime!=0) return "null";
				if(sys-time>1000*60*1) return "null";
				coords.put("latitude", store.get("纬度",""));
				coords.put("longitude", store.get("经度",""));
				coords.put("altitude", store.get("海拔",""));
				coords.put("heading",store.get("方向",""));
				coords.put("speed", store.get("速度",""));
				ret.put("coords", coords);
			} catch (Exception e) {
			}
			
		}
		return ret.toString();
		
	}
	
	@JavascriptInterface
	public void openGPSSettings() {
		// Settings open only when neither provider is enabled.
		if (isOpen())
			return;
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		getActivity().startActivityForResult(intent, 0); 
	}



	@Override
	public String getName() {
		return "androidLocation";
	}

	@Override
	public void destroy() {
		lm.removeUpdates(locationListener);
	}

}
