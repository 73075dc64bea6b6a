package calbetor.chen.fieldrecording;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;

/**
 * Serves the tiles of an MBTiles file (an SQLite database whose tiles table counts tile_row from
 * the south) as map tiles of the given size.
 */
public class ExpandedMBTilesTileProvider implements TileProvider {

    private SQLiteDatabase mbtilesDb;
    private int tileWidth;
    private int tileHeight;

    public ExpandedMBTilesTileProvider(File mbtilesFile, int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        mbtilesDb = SQLiteDatabase.openDatabase(mbtilesFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * The map asks from its own threads, so one query runs at a time.
     */
    @Override
    public synchronized Tile getTile(int x, int y, int zoom) {

        // The map counts y from the north, MBTiles counts rows from the south.
        int tmsRow = (1 << zoom) - 1 - y;

        Cursor cursor = mbtilesDb.rawQuery("SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                new String[]{String.valueOf(zoom), String.valueOf(x), String.valueOf(tmsRow)});

        try {
            if (cursor.moveToFirst()) {
                return new Tile(tileWidth, tileHeight, cursor.getBlob(0));
            }
            return TileProvider.NO_TILE;
        } finally {
            cursor.close();
        }
    }

}
