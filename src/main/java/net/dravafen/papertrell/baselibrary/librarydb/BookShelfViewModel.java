/*
 * Reads, inserts and updates book shelf rows in library.db, keyed by shelf id. The helper opens
 * the database lazily on the first call and creates the table then. Insert and update build their
 * columns through one shared helper, and only the insert adds the id.
 */
package net.dravafen.papertrell.baselibrary.librarydb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The book shelves in the library database (SQLite), one row per shelf id.
 */
public class BookShelfViewModel {

    private static final String TABLE = "BookShelf";

    private final SQLiteOpenHelper helper;

    public BookShelfViewModel(Context context) {
        // The application context is used so the helper does not keep an activity.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "library.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (BookShelfId TEXT PRIMARY KEY NOT NULL, SubscriptionStatus INTEGER,"
                        + " SubscriptionStartDate TEXT, SubscriptionExpiryDate TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Null when the shelf has no row.
     */
    public BookShelf getBookShelfByID(String bookShelfId) {
        // The id is the primary key, so at most one row matches.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "BookShelfId = ?", new String[]{bookShelfId}, null, null, null);
        try {
            if (!cursor.moveToFirst())
                return null;
            BookShelf bookShelf = new BookShelf();
            bookShelf.setBookShelfId(bookShelfId);
            bookShelf.setSubscriptionStatus(cursor.getInt(cursor.getColumnIndexOrThrow("SubscriptionStatus")));
            bookShelf.setSubscriptionStartDate(cursor.getString(cursor.getColumnIndexOrThrow("SubscriptionStartDate")));
            bookShelf.setSubscriptionExpiryDate(cursor.getString(cursor.getColumnIndexOrThrow("SubscriptionExpiryDate")));
            return bookShelf;
        } finally {
            // The finally block closes the cursor on both returns.
            cursor.close();
        }
    }

    /**
     * The new row's id, or -1 when the shelf's row exists already.
     */
    public long insertBookShelf(BookShelf bookShelf) {
        ContentValues values = values(bookShelf);
        values.put("BookShelfId", bookShelf.getBookShelfId());
        // SQLiteDatabase.insert returns -1 when the primary key already exists, or on any other
        // error, instead of throwing.
        return helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public void updateBookShelf(BookShelf bookShelf) {
        // The id goes in the where clause, not in the values. A shelf with no row changes nothing.
        helper.getWritableDatabase().update(TABLE, values(bookShelf), "BookShelfId = ?", new String[]{bookShelf.getBookShelfId()});
    }

    private static ContentValues values(BookShelf bookShelf) {
        ContentValues values = new ContentValues();
        values.put("SubscriptionStatus", bookShelf.getSubscriptionStatus());
        values.put("SubscriptionStartDate", bookShelf.getSubscriptionStartDate());
        // Null dates are stored as SQL NULL.
        values.put("SubscriptionExpiryDate", bookShelf.getSubscriptionExpiryDate());
        return values;
    }
}
