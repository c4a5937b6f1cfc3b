/*
 * Keeps bookmarks in an SQLite table with no key, where a row is matched by its file path and
 * zero-based page. open() must run before any query, insert or delete, because db stays null until
 * then. close() shuts the helper, and with it the connection that open() handed out. A check, add
 * and delete by path and page work together to toggle a mark, and getAllFormPath lists a file's
 * marks for display.
 */
package com.papertrell.pdfutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The reader's bookmarks in SQLite, one row per file path and zero-based page.
 */
public class DBBookmark {

    private static final String TABLE = "bookmark";
    /**
     * Shared by the check and the delete. The page is bound as text, and SQLite's integer affinity
     * on the page column compares it as a number.
     */
    private static final String WHERE_PAGE = "filePath = ? AND page = ?";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public DBBookmark(Context context) {
        // The table is created the first time the database is opened, not here.
        helper = new SQLiteOpenHelper(context, "bookmark.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (filePath TEXT NOT NULL, bookName TEXT, page INTEGER NOT NULL, markName TEXT, addTime TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public DBBookmark open() {
        // Every other method uses this connection.
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public boolean isMarkFormPath(String filePath, int page) {
        Cursor cursor = db.query(TABLE, null, WHERE_PAGE, new String[]{filePath, String.valueOf(page)}, null, null, null);
        try {
            // True when at least one row matches, so duplicate rows still read as one mark.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void addBookmark(String filePath, String bookName, int page, String markName, String addTime) {
        ContentValues values = new ContentValues();
        values.put("filePath", filePath);
        values.put("bookName", bookName);
        values.put("page", page);
        values.put("markName", markName);
        values.put("addTime", addTime);
        // Adds a row even if the page is already marked.
        db.insert(TABLE, null, values);
    }

    public void deleteBookmarkFromPath(String filePath, int page) {
        // Removes every row for that path and page, duplicates included.
        db.delete(TABLE, WHERE_PAGE, new String[]{filePath, String.valueOf(page)});
    }

    /**
     * In page order.
     */
    public ArrayList<BookmarkData> getAllFormPath(String filePath) {
        ArrayList<BookmarkData> bookmarks = new ArrayList<>();
        // Sorting by page ascending gives the list in reading order, and a path with no marks
        // gives an empty list.
        Cursor cursor = db.query(TABLE, null, "filePath = ?", new String[]{filePath}, null, null, "page");
        while (cursor.moveToNext()) {
            BookmarkData bookmark = new BookmarkData();
            bookmark.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
            bookmark.bookName = cursor.getString(cursor.getColumnIndexOrThrow("bookName"));
            bookmark.page = cursor.getInt(cursor.getColumnIndexOrThrow("page"));
            bookmark.markName = cursor.getString(cursor.getColumnIndexOrThrow("markName"));
            bookmark.addTime = cursor.getString(cursor.getColumnIndexOrThrow("addTime"));
            bookmarks.add(bookmark);
        }
        cursor.close();
        return bookmarks;
    }
}
