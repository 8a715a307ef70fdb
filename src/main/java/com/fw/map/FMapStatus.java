/*
 * Snapshot of a map view: the center point, the zoom level, and the northeast and southwest
 * corners of the visible bounds, each held as an FLatLon.
 */
package com.fw.map;

public class FMapStatus {
    private FLatLon northeast;
    private FLatLon southwest;
    private FLatLon center = null;
    /**
     * -1 stands for a zoom that has not been set, just as center starts null.
     */
    private float zoom = -1;

    public FLatLon getNortheast() {
        return northeast;
    }

    /**
     * The corners can be set only from this package or subclasses, while center and zoom are
     * publicly settable.
     */
    protected void setNortheast(FLatLon northeast) {
        this.northeast = northeast;
    }

    public FLatLon getSouthwest() {
        return southwest;
    }

    protected void setSouthwest(FLatLon southwest) {
        this.southwest = southwest;
    }

    public FLatLon getCenter() {
        return center;
    }

    public void setCenter(FLatLon center) {
        this.center = center;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Null members print as "null" instead of throwing. Non-null points print all three systems,
     * which fills their lazy caches.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Zoom=").append(this.zoom).append(",");
        sb.append("Center=(").append(this.center != null ? this.center.toString() : "null").append("),");
        sb.append("NorthEast=(").append(this.northeast != null ? this.northeast.toString() : "null").append("),");
        sb.append("SouthWest=(").append(this.southwest != null ? this.southwest.toString() : "null").append(")");
        return sb.toString();
    }
}
