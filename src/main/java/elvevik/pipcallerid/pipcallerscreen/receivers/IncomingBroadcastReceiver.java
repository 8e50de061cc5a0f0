/*
 * Reacts to phone-state broadcasts by starting IncomingCallActivity with the ringing number.
 */
package elvevik.pipcallerid.pipcallerscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import elvevik.pipcallerid.pipcallerscreen.Activity.IncomingCallActivity;
import elvevik.pipcallerid.pipcallerscreen.util.CommonMethods;

/**
 * Opens the incoming call screen when the phone starts ringing.
 */
public class IncomingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the RINGING state opens the screen; OFFHOOK and IDLE pass through, and a missing
        // state extra compares unequal instead of failing.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            Intent callIntent = new Intent(context, IncomingCallActivity.class);
            // A receiver has no activity task of its own, so the started screen needs a new one.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra(CommonMethods.INCOMING_NUMBER, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            context.startActivity(callIntent);
        }
    }
}
