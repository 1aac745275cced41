/*
 * Mutable holder for a city's name and longitude/latitude pair; toString formats all three fields
 * for logging and does no other work.
 */
package com.alterel.bean;

public class XMgerCityHostory {
	private String cityName;
	private double geoLng;
	private double geoLat;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public double getGeoLng() {
		return geoLng;
	}

	public void setGeoLng(double geoLng) {
		this.geoLng = geoLng;
	}

	public double getGeoLat() {
		return geoLat;
	}

	public void setGeoLat(double geoLat) {
		this.geoLat = geoLat;
	}

	@Override
	public String toString() {
		// Builds e.g. "[cityName:Paris geoLng:2.35 geoLat:48.85 ]", with a space left before the
		// closing bracket; a null name prints as "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append("cityName:" + cityName + " ");
		buffer.append("geoLng:" + geoLng + " ");
		buffer.append("geoLat:" + geoLat + " ");
		buffer.append("]");
		return buffer.toString();
	}

}
