// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClientOption); not the SDK itself. How
// a LocationClient locates.
package com.baidu.location;

/**
 * Only stores locating settings; the SDK's LocationClient locates by them, but this stub's
 * LocationClient never reads them.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    boolean openGps;
    String coorType;
    int timeOut;
    boolean isNeedAddress;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    boolean needDeviceDirect;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }
}
