package com.startapp.android.publish.util;

import decoder.StringDecoder;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.startapp.android.publish.model.MetaData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LocationUtils{
	
	/**
	 * Returns the last known locations for all the available providers
	 * @param context
	 * @return the locations found, or null if no LocationManager is available
	 */
	public static List<Location> getLastKnownLocations(Context context) {
		List<Location> locations = new ArrayList<Location>();
		
		Iterator<String> providers = getLocationProviders(context).iterator();
		
		//no provider to query
		if(!providers.hasNext()){
			return locations;
		}
		
		while(providers.hasNext()){
			try{
				LocationManager locationManager = (LocationManager) context.getSystemService(StringDecoder.decode(""));
				if(locationManager != null){
					Location l = locationManager.getLastKnownLocation(providers.next());
					if (l != null) {
						locations.add(l);
					}
				} else {
					return null;
				}
			} catch (SecurityException e) {
				//no permission
			} catch (IllegalArgumentException e) {
				//provider doesn't exist on device
			} catch (Exception e) {
				//Default exception
			}
		}
	
		return locations;
	}
	
	/**
	 * get a list of location providers to query base on MetaData and Android Permissions
	 */
	private static Queue<String> getLocationProviders(Context context){
		Queue<String> providers = new LinkedList<String>();
		
		if(MetaData.getInstance().getLocationConfig().isFiEnabled() && NetworkPermissions.hasPermission(context, StringDecoder.decode(""))){
			providers.add(StringDecoder.decode(""));
			providers.add(StringDecoder.decode(""));
			providers.add(StringDecoder.decode(""));
		}else if(MetaData.getInstance().getLocationConfig().isCoEnabled() && NetworkPermissions.hasPermission(context, StringDecoder.decode(""))){
			providers.add(StringDecoder.decode(""));
		}
		return providers;
	}
	
	
	public static boolean isFiEnabled(Context context) {
		return PreferenceStore.getBoolean(context, StringDecoder.decode("") , false);
	}
	
	public static void setFiEnabled(Context context, boolean value) {
		PreferenceStore.putBoolean(context, StringDecoder.decode("") , value);
	}
	
	/**
	 * takes a list of Location and returns a string with the longitude, latitude,
	 * accuracy, provider and time of each location, without the last separator
	 * @param locations
	 * @return locations formatted as a String 
	 */
	public static String locationsToString(List<Location> locations) {
		StringBuilder locationsAsString = new StringBuilder();
		if (locations != null && locations.size() > 0) {
			for (Location loc : locations) {
				locationsAsString.append(loc.getLongitude() + StringDecoder.decode(""));
				locationsAsString.append(loc.getLatitude() + StringDecoder.decode(""));
				locationsAsString.append(loc.getAccuracy() + StringDecoder.decode(""));
				locationsAsString.append(loc.getProvider() + StringDecoder.decode(""));
				locationsAsString.append(loc.getTime() + StringDecoder.decode(""));
			}
			return locationsAsString.toString().substring(0, locationsAsString.toString().length() - 1);
		} else {
			return locationsAsString.toString();
		}
	}
}
