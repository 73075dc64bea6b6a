// Stand-in for Google Maps' UrlTileProvider: the app gives tile URLs; the stand-in downloads nothing.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    @Override
    public Tile getTile(int x, int y, int zoom) {
        return NO_TILE;
    }
}
