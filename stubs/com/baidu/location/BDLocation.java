// Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation); not the SDK itself. A location
// result; the stand-in never has a fix, so latitude and longitude are Double.MIN_VALUE, which the
// app's callers read as "no location".
package com.baidu.location;

public class BDLocation {
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private String province;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getProvince() {
        return province;
    }
}
