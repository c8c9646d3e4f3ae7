// Stand-in for the device's media store, which Robolectric lacks: its video columns in an in-memory SQLite
// table. Deleting a row also deletes the file at its _data, as the device's store does.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title, _display_name, _data, date_added INTEGER,"
                + " mime_type, resolution, duration INTEGER, _size INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored and every uri reads the one table, unlike the device's store, where
        // an item uri selects one row.
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor c = db.query("video", new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (c.moveToNext())
                new File(c.getString(0)).delete();
        }
        return db.delete("video", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, unlike the device's store, which updates matching
        // rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
