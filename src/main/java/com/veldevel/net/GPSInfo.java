/*
 * Holds a latitude and longitude as doubles. Both default to 0.0 until set, which is itself a
 * valid coordinate.
 */
package com.veldevel.net;

/**
 * The logged-in user's position for the nearby list.
 */
public class GPSInfo {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
