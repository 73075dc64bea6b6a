// Stand-in for Google Maps' GroundOverlay: an image overlay on the stand-in map; keeps its options and transparency, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final GroundOverlayOptions options;
    private final List<GroundOverlay> map;
    private float transparency;

    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> map) {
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

    public GroundOverlayOptions getOptions() {
        return options;
    }
}
