// Stand-in for Google Maps' Marker: a marker on the stand-in map; keeps its options and position, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> map;
    private LatLng position;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
        this.position = options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        map.remove(this);
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
