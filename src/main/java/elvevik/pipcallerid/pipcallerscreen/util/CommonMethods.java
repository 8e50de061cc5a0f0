package elvevik.pipcallerid.pipcallerscreen.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import java.util.ArrayList;

import elvevik.pipcallerid.pipcallerscreen.R;

/**
 * Helpers shared by the call screens and the pickers: the extras' names, the caller's contact
 * details, ending a call and the list of backgrounds.
 */
public class CommonMethods {

    /**
     * Extra key for the caller's number, used for incoming and outgoing calls alike.
     */
    public static final String INCOMING_NUMBER = "incoming_number";
    /**
     * Extra holding the album id as a string, read by FoldersAudioActivity.
     */
    public static final String ALBUM_ID = "album_id";

    /** The display name of the contact with this number, or the word for an unknown caller. */
    public static String getCallerName(String number, Context context) {
        String name = lookUpContact(number, context, ContactsContract.PhoneLookup.DISPLAY_NAME);
        return name == null ? context.getString(R.string.unknown_caller) : name;
    }

    /** The photo of the contact with this number, or null when there is none. */
    public static Uri getPhotoUri(String number, Context context) {
        String photo = lookUpContact(number, context, ContactsContract.PhoneLookup.PHOTO_URI);
        return photo == null ? null : Uri.parse(photo);
    }

    private static String lookUpContact(String number, Context context, String column) {
        // PhoneLookup takes the number as a path segment, so it is URI-encoded; an unencoded '#'
        // or '/' would change the URI's shape.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        // A provider may return no cursor; that counts as no match.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching contact counts. No row gives null, which callers turn into
            // the unknown caller or no photo.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Runs on every path, including when getString throws.
            cursor.close();
        }
    }

    /**
     * Used by the decline buttons; CallScreensTest counts these calls through EndCallRecorder.
     */
    public static void rejectCall(Context context) {
        ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
    }

    /** The backgrounds in the order that PREF_KEY_BG_INDEX counts them. */
    public static void loadBGArrayData(ArrayList<Integer> list) {
        // List position is the stored index: "2" selects bg_3, as CallScreensTest expects.
        list.add(R.drawable.bg_1);
        list.add(R.drawable.bg_2);
        list.add(R.drawable.bg_3);
        list.add(R.drawable.bg_4);
    }
}
