package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens one of the app's databases by type. Type 2 is the video database that the SAS app left,
 * "SASVideos.db" (table VideoFiles). myDb stays null when the database is absent.
 */
public class DBProcessor {

    public static final int SAS_VIDEO_DATABASE = 2;

    public SQLiteDatabase myDb;

    public DBProcessor(Context context, int type) {
        File database = context.getDatabasePath("SASVideos.db");
        if (type == SAS_VIDEO_DATABASE && database.isFile())
            myDb = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public Cursor executeQuery(String query) {
        return myDb.rawQuery(query, null);
    }
}
