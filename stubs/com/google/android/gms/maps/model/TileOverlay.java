// Stand-in for Google Maps' TileOverlay: a tile layer on the stand-in map; keeps its options and transparency, fetches and draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> map;
    private float transparency;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        this.options = options;
        this.map = map;
        this.transparency = options.getTransparency();
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public float getTransparency() {
        return transparency;
    }

    public void remove() {
        map.remove(this);
    }

    public TileOverlayOptions getOptions() {
        return options;
    }
}
