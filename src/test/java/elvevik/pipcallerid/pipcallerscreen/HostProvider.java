/*
 * Serves every content URI the tests send it from one in-memory SQLite database created in
 * onCreate, choosing the table from the URI's path. Phone lookups take their number from the URI's
 * path instead of a selection, while the other calls pass selection and values straight to SQLite.
 */
package elvevik.pipcallerid.pipcallerscreen;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's contacts and media providers, which the host supplies: an in-memory database whose
 * tables answer PhoneLookup's, the audio albums' and the audio files' URIs.
 */
public class HostProvider extends ContentProvider {

    /**
     * Package-private so tests can insert rows straight into the tables.
     */
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phone_lookup (number, display_name, photo_uri)");
        db.execSQL("CREATE TABLE albums (_id INTEGER, album)");
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, album_id INTEGER, _display_name, _data, title,"
                + " mime_type, artist, is_ringtone, is_notification, is_alarm, is_music)");
        return true;
    }

    /** content://com.android.contacts/phone_lookup/N, content://media/external/audio/albums or .../media[/id]. */
    private static String table(Uri uri) {
        // Two segments mean a contacts lookup: phone_lookup/5550101 gives phone_lookup. Otherwise
        // the third segment names the table: external/audio/albums gives albums, and
        // external/audio/media/7 gives media.
        return uri.getPathSegments().size() == 2 ? uri.getPathSegments().get(0) : uri.getPathSegments().get(2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (table(uri).equals("phone_lookup")) {
            // Any selection the caller passed is replaced, because the number to match is the
            // URI's last path segment.
            selection = "number=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return DatabaseUtils.stringForQuery(db, "SELECT mime_type FROM media WHERE _id=?",
                new String[]{uri.getLastPathSegment()});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI; SQLite's insert returns -1 on failure, and that
        // value is appended the same way.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
