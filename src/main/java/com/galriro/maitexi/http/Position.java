package com.galriro.maitexi.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of a trip's Location, longitude first as the callers build it.
 */
public class Position {
	private double longitude;
	private double latitude;

	public Position(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public JSONObject toJSONObj() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("longitude", longitude);
			jo.put("latitude", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
