/*
 * Serializable record of one reported device position, with text helpers for display. The
 * constructor calls clean() to set defaults. Clean sets both coordinates to 1000.0, which lies
 * outside every valid latitude and longitude range. GetTime and GetDate read reportTime as a run
 * of decimal digits and cut fixed slices from it.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class PosInfo  implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Placeholder coordinate meaning "no position yet"; real latitudes stay within ±90 and
	 * longitudes within ±180.
	 */
	private static final double INVALID_GEO_VALUE = 1000.0;
    public long reportTime;
    public double baiduLon; // 百度经度
    public double baiduLat;  // 百度纬度
    public String IMEIName;
    public int iState;
    public String address;
    public String locationType;
    public String IMEI;
    public int powerOfBattery;
    public double distanceToSchool;
    public double speed; //  在行车状态(开关量为1)的情况下，speed有效
    public String stayTime;
    
    public boolean bInOrOut;
	
    public int isGPS;  // 定位类型：1、GPS定位，2、WIFI定位，3、基站定位
    public boolean isStartOfDay = false;

	public PosInfo() {    
		clean();
	}

	 private void clean() {
		reportTime = 0;
		baiduLon = INVALID_GEO_VALUE;
		baiduLat = INVALID_GEO_VALUE;
		IMEIName = "";
		address = "";
		locationType = "";
		IMEI = "";
		powerOfBattery = 0; 
		distanceToSchool = 0;
		speed = 0;
		stayTime = "";
		
		bInOrOut = false;
		
		isGPS = 0;
		iState = 0;
	}
	
	 public String LocationType(){
		return locationType;
	}
	
	/**
	 * Uses digits 9–14 of reportTime as hh:mm:ss, for example 99998877665544 gives "66:55:44". A
	 * value with fewer than 14 digits returns "".
	 */
	public String GetTime() {
		String reportTimeStr = Long.toString(reportTime);
		if (reportTimeStr.length() >= 14)
			return reportTimeStr.substring(8, 10) + ":"
				 + reportTimeStr.substring(10, 12) + ":"
				 + reportTimeStr.substring(12, 14);
		else
			return "";
	}
	/**
	 * Uses digits 5–8 of reportTime, so 99998877665544 gives "88-77". Values shorter than 14
	 * digits return "".
	 */
	public String GetDate() {
		String reportTimeStr = Long.toString(reportTime);
		if (reportTimeStr.length() >= 14)
			return reportTimeStr.substring(4, 6) + "-"
			+ reportTimeStr.substring(6, 8);
		else
			return "";
	}
	/**
	 * Only locationType is checked for null; a null address would appear as "null(...)".
	 */
	public String Address() {
		if (null == locationType) {
			return "......";
		}
		return address+"("+locationType+")";
	}
	/**
	 * LatLng takes latitude first, so the field order here is reversed compared with the
	 * declarations.
	 */
	public LatLng GetGeoPoint(){  // 现在使用百度map
		return new LatLng(baiduLat, baiduLon);
	}
	
	public boolean GetInOrOut(){
		return bInOrOut;
	}
	
}
