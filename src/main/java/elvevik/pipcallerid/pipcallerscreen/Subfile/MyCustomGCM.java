package elvevik.pipcallerid.pipcallerscreen.Subfile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Registers the app with the push service (Google Play services on a phone) by sending the
 * service's registration request.
 */
public class MyCustomGCM {

    public static void myGCM(Context context, String appCode, String appName) {
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
        registration.setPackage("com.google.android.gms");
        // The PendingIntent's creator package tells the service which app registers;
        // MainActivityTest checks it.
        registration.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        // appCode is sent as the sender id.
        registration.putExtra("sender", appCode);
        context.startService(registration);
    }
}
