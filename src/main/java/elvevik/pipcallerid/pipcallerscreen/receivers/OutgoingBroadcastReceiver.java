/*
 * Starts OutgoingCallActivity for every broadcast it gets, carrying the dialled number.
 */
package elvevik.pipcallerid.pipcallerscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import elvevik.pipcallerid.pipcallerscreen.Activity.OutgoingCallActivity;
import elvevik.pipcallerid.pipcallerscreen.util.CommonMethods;

/**
 * Opens the outgoing call screen when the user places a call.
 */
public class OutgoingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent callIntent = new Intent(context, OutgoingCallActivity.class);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The dialled number goes under INCOMING_NUMBER, the same key the incoming screen reads,
        // and is null when the extra is absent.
        callIntent.putExtra(CommonMethods.INCOMING_NUMBER, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        context.startActivity(callIntent);
    }
}
