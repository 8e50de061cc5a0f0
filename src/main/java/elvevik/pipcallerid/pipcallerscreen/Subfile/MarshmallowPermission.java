/*
 * Each public method names one permission and passes it to request, which calls requestPermissions
 * only when checkSelfPermission reports it ungranted, so an already granted permission brings no
 * dialog.
 */
package elvevik.pipcallerid.pipcallerscreen.Subfile;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for one runtime permission at a time when it isn't granted yet, with the request code that
 * MainActivity.onRequestPermissionsResult handles.
 */
public class MarshmallowPermission {

    /**
     * Every request made through this class carries this code, 1, which the tests expect on
     * MainActivity's requests.
     */
    private static final int REQUEST_CODE = 1;

    public static void readPhoneStatePermission(Activity activity) {
        request(activity, activity, "android.permission.READ_PHONE_STATE");
    }

    public static void readExternalStoragePermission(Activity activity, Context context) {
        request(activity, context, "android.permission.READ_EXTERNAL_STORAGE");
    }

    public static void readContactPermission(Activity activity, Context context) {
        request(activity, context, "android.permission.READ_CONTACTS");
    }

    /**
     * The grant is checked against context but requested through activity;
     * readPhoneStatePermission passes the activity as both.
     */
    private static void request(Activity activity, Context context, String permission) {
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }
}
