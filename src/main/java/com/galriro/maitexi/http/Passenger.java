/*
 * Holds the passenger's name, phone and email and writes them to a JSONObject under those keys.
 */
package com.galriro.maitexi.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trip's passenger; phone is the area code and number as digits.
 */
public class Passenger {
	private String name;
	private String phone;
	private String email;

	public Passenger(String name, String phone, String email) {
		this.name = name;
		this.phone = phone;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public JSONObject toJSONObj() {
		JSONObject jo = new JSONObject();
		// A JSONException is printed and not rethrown, so the caller always gets an object back,
		// possibly with fewer keys.
		try {
			jo.put("name", name);
			jo.put("phone", phone);
			jo.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
