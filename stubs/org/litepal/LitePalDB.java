// Stand-in for LitePal's LitePalDB: a database name and where its file lives, defaults read from assets/litepal.xml.
package org.litepal;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;

public class LitePalDB {

    String dbName;
    boolean externalStorage;

    public static LitePalDB fromDefault(String dbName) {
        LitePalDB db = readDefault();
        db.dbName = dbName;
        return db;
    }

    public void setExternalStorage(boolean externalStorage) {
        this.externalStorage = externalStorage;
    }

    /**
     * The settings of assets/litepal.xml: dbname, and storage "external" for the external files folder.
     */
    static LitePalDB readDefault() {
        LitePalDB db = new LitePalDB();
        try {
            InputStream in = LitePal.context.getAssets().open("litepal.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Reads only dbname and storage; LitePal also reads version, cases and the mapped
            // class list.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                if (parser.getName().equals("dbname")) {
                    db.dbName = value;
                } else if (parser.getName().equals("storage")) {
                    db.externalStorage = "external".equals(value);
                }
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("cannot read assets/litepal.xml", e);
        }
        return db;
    }

    /**
     * External: getExternalFilesDir("")/databases/<name>.db; internal: the app's databases folder.
     */
    File getFile(Context context) {
        // Always appends .db; LitePal appends it only when the name lacks it.
        if (externalStorage) {
            return new File(context.getExternalFilesDir(""), "databases/" + dbName + ".db");
        }
        return context.getDatabasePath(dbName + ".db");
    }
}
