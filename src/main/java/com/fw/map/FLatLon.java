/*
 * Holds one point in three coordinate systems (WGS84, GCJ02, BD09), starting from whichever system
 * the caller names. The constructor keeps the raw input and derives WGS84 at once through
 * CoordinateUtils. The GCJ02 and BD09 getters compute those values on first use and cache them in
 * fields. A pair of exactly 0,0 marks a system as not yet computed.
 */
package com.fw.map;

import com.fw.map.utils.CoordinateUtils;

public class FLatLon
{
    public static final int WGS84 = 1; // GPS原始坐标、Google
    public static final int GCJ02 = 2; // 国测坐标
    public static final int BD09 = 3;  // 百度坐标

    private double WGS84Lat = 0;
    private double WGS84Lon = 0;
    private double GCJ02Lat = 0;
    private double GCJ02Lon = 0;
    private double BD09Lat = 0;
    private double BD09Lon = 0;

    /**
     * Keeps the input exactly as given, in the system latLonType named, whatever that was.
     */
    private double Lat = 0;
    private double Lon = 0;

    public FLatLon(int latLonType,double lat,double lon)
    {
        Lat = lat;
        Lon = lon;
        switch (latLonType)
        {
            case WGS84:
                WGS84Lat = lat;WGS84Lon = lon;
                break;
            case GCJ02:
                GCJ02Lat = lat;GCJ02Lon = lon;
                // CoordinateUtils takes and returns longitude first, then latitude, so index 0 is
                // lon and index 1 is lat.
                double[] wgs = CoordinateUtils.gcj02towgs84(GCJ02Lon,GCJ02Lat);
                WGS84Lat = wgs[1];WGS84Lon = wgs[0];
                break;
            case BD09:
                BD09Lat = lat;BD09Lon = lon;
                // BD09 is converted to GCJ02 first, then GCJ02 to WGS84; the GCJ02 result is
                // cached so the getters skip that conversion.
                double[] g = CoordinateUtils.bd09togcj02(BD09Lon, BD09Lat);
                GCJ02Lon = g[0];GCJ02Lat = g[1];
                double[] w = CoordinateUtils.gcj02towgs84(GCJ02Lon, GCJ02Lat);
                WGS84Lon = w[0];WGS84Lat = w[1];
                break;
            // An unknown type leaves every system field at 0, so the WGS84 getters return 0 and
            // the lazy getters convert from 0,0.
            default:
                break;
        }
    }

    public double getWGS84Lat() {return WGS84Lat;}
    public double getWGS84Lon() {return WGS84Lon;}

    public double getGCJ02Lat()
    {
        this.initGCJ();
        return GCJ02Lat;
    }
    public double getGCJ02Lon()
    {
        this.initGCJ();
        return GCJ02Lon;
    }

    private void initGCJ()
    {
        // A GCJ02 or BD09 input has already filled these, so only a WGS84 input reaches the
        // conversion.
        if(GCJ02Lat == 0 && GCJ02Lon == 0)
        {
            double[] gcj = CoordinateUtils.wgs84togcj02(WGS84Lon, WGS84Lat);
            GCJ02Lon = gcj[0];
            GCJ02Lat = gcj[1];
        }
    }

    public double getBD09Lat()
    {
        this.initBD09();
        return BD09Lat;
    }
    public double getBD09Lon()
    {
        this.initBD09();
        return BD09Lon;
    }

    private void initBD09()
    {
        if(BD09Lat == 0 && BD09Lon == 0)
        {
            // BD09 is derived only from GCJ02, so GCJ02 is filled and cached first as a side
            // effect.
            if(GCJ02Lat == 0 && GCJ02Lon == 0)
            {
                double[] gcj = CoordinateUtils.wgs84togcj02(WGS84Lon, WGS84Lat);
                GCJ02Lon = gcj[0];
                GCJ02Lat = gcj[1];
            }
            double[] bd = CoordinateUtils.gcj02tobd09(GCJ02Lon, GCJ02Lat);
            BD09Lon = bd[0];
            BD09Lat = bd[1];
        }
    }

    public double getLat(){return Lat;}
    public double getLon(){return Lon;}

    /**
     * Calls the getters rather than reading fields, so printing fills the GCJ02 and BD09 caches.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("WGS84Lat=").append(this.getWGS84Lat()).append(",").append("WGS84Lon=").append(this.getWGS84Lon()).append(",");
        sb.append("GCJ02Lat=").append(this.getGCJ02Lat()).append(",").append("GCJ02Lon=").append(this.getGCJ02Lon()).append(",");
        sb.append("BD09Lat=").append(this.getBD09Lat()).append(",").append("BD09Lon=").append(this.getBD09Lon());
        return sb.toString();
    }
}
