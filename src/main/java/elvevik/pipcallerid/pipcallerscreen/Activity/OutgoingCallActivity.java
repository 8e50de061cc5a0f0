/*
 * Shows an in-call screen for a phone number passed in the launching intent, with the caller's
 * name, photo, a running timer and the background chosen in preferences. onCreate reads the
 * number, binds the views and registers a call-state listener. onResume fills the views and starts
 * the timer each time the screen comes back. The buttons toggle the speaker and microphone through
 * the audio service, open the dialer or a phone contact picker, or end the call through
 * CommonMethods.rejectCall. The screen closes itself when the phone reports the idle state.
 */
package elvevik.pipcallerid.pipcallerscreen.Activity;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import elvevik.pipcallerid.pipcallerscreen.R;
import elvevik.pipcallerid.pipcallerscreen.util.CommonMethods;
import elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper;

/**
 * The activity is the click handler for all five action buttons wired up in bindview.
 */
public class OutgoingCallActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout topdownlayout;
    ImageView imgloudspeaker, imgdialpad, imgcontact, imgmutemicrophone, imgdecline, callerimage;
    TextView lblcallername, lblcallernumber;
    Chronometer lblcalltimer;

    /**
     * The number shown on screen, read once in onCreate from the intent extra stored under
     * CommonMethods.INCOMING_NUMBER.
     */
    String incomingNumber;
    Handler second;

    /**
     * Background drawable ids, indexed by the saved background preference when onResume picks one.
     */
    private ArrayList<Integer> mDataset = new ArrayList<>();
    PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoing_call);

        // getExtras() must not be null here, so the activity has to be started with an extras
        // bundle or this line throws NullPointerException.
        incomingNumber = getIntent().getExtras().getString(CommonMethods.INCOMING_NUMBER);
        bindview();

        // This runs before onResume, which reads one entry of mDataset by the saved index.
        CommonMethods.loadBGArrayData(mDataset);

        phoneStateListener = new CallStateListener();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // The listener is registered here and unregistered in onDestroy, so it does not
            // outlive the screen.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The number, name and photo are set again on every resume, not only once in onCreate.
        lblcallernumber.setText(incomingNumber);
        lblcallername.setText(CommonMethods.getCallerName(incomingNumber, this));
        callerImageUri = CommonMethods.getPhotoUri(incomingNumber, this);
        // When there is no photo URI, a bundled default contact image is shown instead.
        if (callerImageUri == null) {
            callerimage.setImageResource(R.drawable.contact_default);
        } else {
            callerimage.setImageURI(callerImageUri);
        }

        // start() does not reset the Chronometer's base. The base is the elapsed-realtime value
        // taken when the view was created, so the display counts from view creation, not from the
        // latest resume.
        lblcalltimer.start();
        // The "%s" format shows only the elapsed time, for example "01:05", with no text around
        // it.
        lblcalltimer.setFormat("%s");

        // The index is stored as a string, and the default "0" selects the first drawable. A
        // stored "3" selects mDataset.get(3). A non-numeric value throws NumberFormatException,
        // and an index past the end of the list throws IndexOutOfBoundsException.
        topdownlayout.setBackgroundResource(mDataset.get(Integer.parseInt(PreferenceHelper.getValue(getApplicationContext(), PreferenceHelper.PREF_KEY_BG_INDEX, "0"))));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // LISTEN_NONE stops callbacks to this listener, which matches the registration in
            // onCreate.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The photo URI for the current number, replaced on each resume.
     */
    Uri callerImageUri = null;

    /**
     * Looks up the views in the inflated layout and routes the five action buttons to onClick. It
     * must run after setContentView, or findViewById finds nothing.
     */
    private void bindview() {

        topdownlayout = (LinearLayout) findViewById(R.id.topdownlayout);
        callerimage = (ImageView) findViewById(R.id.callerimage);
        lblcallername = (TextView) findViewById(R.id.lblcallername);
        lblcallernumber = (TextView) findViewById(R.id.lblcallernumber);
        lblcalltimer = (Chronometer) findViewById(R.id.lblcalltimer);

        imgloudspeaker = (ImageView) findViewById(R.id.imgloudspeaker);
        imgloudspeaker.setOnClickListener(this);
        imgdialpad = (ImageView) findViewById(R.id.imgdialpad);
        imgdialpad.setOnClickListener(this);
        imgcontact = (ImageView) findViewById(R.id.imgcontact);
        imgcontact.setOnClickListener(this);
        imgmutemicrophone = (ImageView) findViewById(R.id.imgmutemicrophone);
        imgmutemicrophone.setOnClickListener(this);
        imgdecline = (ImageView) findViewById(R.id.imgdecline);
        imgdecline.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Chooses the action by the clicked view's id. Only the buttons registered in bindview
        // reach this method.
        switch (view.getId()) {
            case R.id.imgdecline:
                // The timer is stopped first, so the display freezes at the final call length.
                lblcalltimer.stop();
                CommonMethods.rejectCall(this);
                break;
            case R.id.imgloudspeaker:
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // The current speaker state is read from the audio manager and decides both the
                // new state and the icon. Both branches set MODE_IN_CALL before switching.
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(false);
                    imgloudspeaker.setImageResource(R.drawable.ic_loud_speaker_off);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(true);
                    imgloudspeaker.setImageResource(R.drawable.ic_loud_speaker);
                }
                break;
            case R.id.imgdialpad:
                // ACTION_DIAL with no data opens the dialer empty, and nothing is dialed from
                // here.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                startActivity(dialIntent);
                break;
            case R.id.imgcontact:
                Intent contactIntent = new Intent(Intent.ACTION_PICK);
                // Setting the type to phone content makes the picker list phone entries. The
                // picked result is not read back, because startActivity is used.
                contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivity(contactIntent);
                break;
            case R.id.imgmutemicrophone:
                AudioManager audioManager1 = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Uses the same toggle pattern as the speaker: the current mute state decides the
                // new state and which microphone icon is shown.
                if (audioManager1.isMicrophoneMute()) {
                    audioManager1.setMode(AudioManager.MODE_IN_CALL);
                    audioManager1.setMicrophoneMute(false);
                    imgmutemicrophone.setImageResource(R.drawable.ic_mic_on);
                } else {
                    audioManager1.setMode(AudioManager.MODE_IN_CALL);
                    audioManager1.setMicrophoneMute(true);
                    imgmutemicrophone.setImageResource(R.drawable.ic_mic_off);
                }
                break;
        }
    }


    // Closes the screen once the call goes back to idle
    class CallStateListener extends PhoneStateListener {

        /**
         * Only the idle state acts; ringing and off-hook are only logged. The incomingNumber
         * parameter hides the activity field of the same name inside this method.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Log.e("State:", "Ring");
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Log.e("State:", "idle");
                // Finishing on idle closes the screen when the call ends, and onDestroy then
                // unregisters this listener.
                OutgoingCallActivity.this.finish();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                Log.e("State:", "off");
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
