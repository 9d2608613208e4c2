package com.galriro.maitexi.http;

/**
 * The train of a station trip: the same number, departure and arrival time as a Flight.
 */
public class Train extends Flight {

	public Train(String number, String departure_time, String arrival_time) {
		super(number, departure_time, arrival_time);
	}
}
