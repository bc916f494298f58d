/*
 * Turns Android location, satellite and event data into colon-separated text records and passes
 * them to native code. Each record starts with a tag: "RMC" for a fix, "GSV" for satellites and
 * "EVT" for events. send forwards a record with a numeric type to NativesTools. Coordinates become
 * integers scaled by COORD_MULT.
 */
package mm.gps;

import android.location.GpsSatellite;
import android.location.Location;
import android.os.Bundle;

import mm.natives.NativesTools;

public class DataGPS {
	
	public static final int COORD_MULT = 1000000;
	public static enum event { 
		CONNECTED, DISCONNECTED, NOT_RESPONDING,
		FIX_ACQUIRED, FIX_LOST
	}
	
	/**
	 * Swallows UnsatisfiedLinkError, so callers carry on when the native library is not loaded.
	 */
	public static final void send(int type, String data) {
		try {
			NativesTools.SendGpsData(type, data); 
		} catch (UnsatisfiedLinkError e) {}
	}
	
	public static final void SendSimpleGPSData(Location l){

		double longitude = l.getLongitude();
		double latitude = l.getLatitude();

		double altitude = l.getAltitude();
		float heading = l.getBearing();
		float accuracy = l.getAccuracy();
		float speed = l.getSpeed();
		NativesTools.GetGPSdata(longitude,latitude,altitude,heading,accuracy,speed);
	}

	/**
	 * Appends ":prn:used:snr:azimuth:elevation" for each satellite. The count is known only after
	 * the loop, so it and the "GSV:" tag are inserted at the front last. With two satellites the
	 * result starts "GSV:2:".
	 */
	public static final String format(Iterable<GpsSatellite> sats) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (GpsSatellite s: sats) {
			count++;
			sb.append(":").append(s.getPrn())
			.append(":").append(s.usedInFix() ? 1:0)
			.append(":").append((int)s.getSnr())
			.append(":").append((int)s.getAzimuth())
			.append(":").append((int)s.getElevation());
		}
		sb.insert(0, count);
		sb.insert(0, "GSV:");
		return sb.toString();
	}
	
	/**
	 * Fixed field order is time, latitude, longitude, altitude, speed in km/h, bearing, accuracy
	 * and satellites. An absent optional value leaves an empty field between colons, so positions
	 * never shift. The record ends with a trailing colon.
	 */
	public static final String format(Location l){
		StringBuilder sb = new StringBuilder();		
		sb.append("RMC").append(":")
			.append(l.getTime()).append(":")
			.append(coordToInt(l.getLatitude())).append(":")
			.append(coordToInt(l.getLongitude())).append(":");			
		if (l.hasAltitude()) {
			sb.append((int)l.getAltitude());
		}
		sb.append(":");
		if (l.hasSpeed()) {
			sb.append(toKMH(l.getSpeed()));
		}
		sb.append(":");
		if (l.hasBearing()) {
			sb.append((int)l.getBearing());
		}
		sb.append(":");
		if (l.hasAccuracy()) {
			sb.append((int)l.getAccuracy());
		}
		sb.append(":");
		Bundle b = l.getExtras();
		if (b != null) {
			// -1 stands for an unknown satellite count, whether the extra is missing or there is
			// no extras bundle.
			sb.append(b.getInt("satellites", -1));
		} else {
			sb.append(-1);
		}
		sb.append(":");
		return sb.toString();
	}
	
	public static final String format(event evt) {
		return "EVT:" + evt.ordinal();
	}
	
	/**
	 * Truncates toward zero, so 52.2297 becomes 52229700. Values beyond about ±2147 saturate at
	 * the int limits.
	 */
	public static final int  coordToInt (double v) {
		return (int)(COORD_MULT * v);
	}
	
	/**
	 * Converts m/s to km/h by multiplying by 3.6, so 10 m/s gives 36.
	 */
	private static final int toKMH(double s) {
		return (int)(s * 36f / 10f);
	}

}
