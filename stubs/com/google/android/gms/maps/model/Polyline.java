// Stand-in for Google Maps' Polyline: a line on the stand-in map; keeps its options, width and visibility, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> map;
    private float width;
    private boolean visible;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.options = options;
        this.map = map;
        this.width = options.getWidth();
        this.visible = options.isVisible();
    }

    public void remove() {
        map.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
