/*
 * Holds a flight's number, departure time and arrival time as strings and writes them to a
 * JSONObject under the same names.
 */
package com.galriro.maitexi.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flight of an airport trip: its number, departure and arrival time.
 */
public class Flight {
	private String number;
	private String departure_time;
	private String arrival_time;

	public Flight(String number, String departure_time, String arrival_time) {
		this.number = number;
		this.departure_time = departure_time;
		this.arrival_time = arrival_time;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * A null field leaves its key out, because JSONObject.put with a null value removes the
	 * mapping.
	 */
	public JSONObject toJSONObj() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("number", number);
			jo.put("departure_time", departure_time);
			jo.put("arrival_time", arrival_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
