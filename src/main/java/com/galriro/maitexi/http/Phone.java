package com.galriro.maitexi.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A phone number as sent in "phone_number": the area code without "+" and the number.
 * Serializable, since it is handed on in the "phone" extra.
 */
public class Phone implements Serializable {
	private String area;
	private String number;

	public Phone(String area, String number) {
		this.area = area;
		this.number = number;
	}

	public String getArea() {
		return area;
	}

	public String getNumber() {
		return number;
	}

	public JSONObject toJSONObj() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("area", area);
			jo.put("number", number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
