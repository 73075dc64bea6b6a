// Stand-in for LitePal's LitePal class: which database every DataSupport call uses, and its one open connection.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class LitePal {

    static Context context;
    // null means the default database of assets/litepal.xml.
    private static LitePalDB currentDB;
    private static SQLiteDatabase database;

    /**
     * Every later DataSupport call, in the whole process, goes to this database. Its file is made
     * at the first query or save, not here.
     */
    public static synchronized void use(LitePalDB litePalDB) {
        close();
        currentDB = litePalDB;
    }

    public static synchronized void useDefault() {
        close();
        currentDB = null;
    }

    /**
     * The open connection to the current database, opened (and its file created) on first call.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            LitePalDB db = currentDB != null ? currentDB : LitePalDB.readDefault();
            File file = db.getFile(context);
            file.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return database;
    }

    private static void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
