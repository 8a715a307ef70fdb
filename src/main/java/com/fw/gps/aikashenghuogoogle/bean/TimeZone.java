package com.fw.gps.aikashenghuogoogle.bean;

/** A time zone the server offers for a device: its text and its value. */
public class TimeZone {
	private final String name;
	private final String value;

	/**
	 * Both values are fixed here and cannot change afterwards.
	 */
	public TimeZone(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
