/*
 * Plain holder for city_pyname, an address and a Position, serialised to JSON under the keys
 * city_pyname, address and position.
 */
package com.galriro.maitexi.http;

import org.json.JSONException;
import org.json.JSONObject;

public class Location {
	private String city_pyname;
	private String address;
	private Position position;

	public Location(String city_pyname, String address, Position position) {
		this.city_pyname = city_pyname;
		this.address = address;
		this.position = position;
	}

	public String getCity_pyname() {
		return city_pyname;
	}

	public void setCity_pyname(String city_pyname) {
		this.city_pyname = city_pyname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	@Override
	public String toString() {
		// Builds a copy from the current fields and serialises that, which gives the same text as
		// calling toJSONObj on this object.
		return new Location(city_pyname, address, position).toJSONObj().toString();
	}

	public JSONObject toJSONObj() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("city_pyname", city_pyname);
			jo.put("address", address);
			// position must not be null here, because its toJSONObj is called directly; if a
			// JSONException occurs, the object is returned only partly filled.
			jo.put("position",position.toJSONObj());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
