// Stand-in for the AMap SDK's Marker: a point drawn on the map, kept in its map's marker list until removed.
// Java, as in the SDK, so that callers may read its object both as `object` and as getObject().
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> onMap;
    private LatLng position;
    private final BitmapDescriptor icon;
    private boolean visible;
    private float zIndex;
    private Object object;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.onMap = onMap;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public BitmapDescriptor getIcon() { return icon; }
    public boolean isVisible() { return visible; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }

    public void remove() { onMap.remove(this); }
}
