/*
 * Drives the call screens end to end under Robolectric: each test sends the telephony broadcast
 * that the app's receivers listen for, starts the screen they asked for, and checks its views
 * against a contact row served by HostProvider. EndCallRecorder shadows TelecomManager so that
 * ended calls can be counted, and the shadow TelephonyManager's call state is what the open
 * screens see change. setUp runs before each test so the counter starts at zero and the contacts
 * provider holds one known row. screenFor ties together the broadcast, the main looper and the
 * started intent.
 */
package elvevik.pipcallerid.pipcallerscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import elvevik.pipcallerid.pipcallerscreen.Activity.IncomingCallActivity;
import elvevik.pipcallerid.pipcallerscreen.Activity.OutgoingCallActivity;
import elvevik.pipcallerid.pipcallerscreen.util.CommonMethods;
import elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallScreensTest.EndCallRecorder.class)
public class CallScreensTest {

    /** The phone's telecom service, which counts the calls that the app ends. */
    @Implements(TelecomManager.class)
    public static class EndCallRecorder extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow itself; setUp resets it so each test
         * counts only its own ended calls.
         */
        static int endedCalls;

        @Implementation
        @Override
        public boolean endCall() {
            // CommonMethods.rejectCall reaches this through TelecomManager.endCall; returning true
            // reports the call as ended.
            endedCalls++;
            return true;
        }
    }

    /**
     * Matches the row setUp inserts; any other number finds no contact.
     */
    private static final String NUMBER = "5550101";
    /**
     * Stored as a string in the contacts table; CommonMethods.getPhotoUri parses it back, so the
     * screen should hold an equal Uri.
     */
    private static final Uri PHOTO = Uri.parse("android.resource://elvevik.pipcallerid.pipcallerscreen/drawable/ic_contact");
    private final Application app = RuntimeEnvironment.getApplication();

    private HostProvider contacts;

    @Before
    public void setUp() {
        EndCallRecorder.endedCalls = 0;
        // Registers HostProvider under the contacts authority only, so PhoneLookup queries for the
        // caller land in its phone_lookup table.
        contacts = Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
        // Values follow the table's column order: number, display name, photo URI.
        contacts.db.execSQL("INSERT INTO phone_lookup VALUES (?, 'Ada Lovelace', ?)", new Object[]{NUMBER, PHOTO.toString()});
    }

    @After
    public void tearDown() {
        // setUp creates a fresh provider for each test, so that provider's in-memory database is
        // closed here.
        contacts.db.close();
    }

    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /** Puts the phone in that call state, sends the broadcast and starts the screen that the app's receiver asks for. */
    private <T extends Activity> T screenFor(int callState, Intent broadcast, Class<T> screen) {
        // The shadow's state is set first so that it already matches the broadcast when the screen
        // starts.
        shadowOf(telephony).setCallState(callState);
        app.sendBroadcast(broadcast);
        // Broadcast receivers run on the main looper, so it must be idled before the started
        // activity can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the very intent the receiver started, so it sees the number
        // extra the receiver set.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private IncomingCallActivity ringing(String number) {
        // Carries EXTRA_STATE_RINGING, the one state IncomingBroadcastReceiver acts on, and the
        // number it copies into INCOMING_NUMBER.
        return screenFor(TelephonyManager.CALL_STATE_RINGING, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number), IncomingCallActivity.class);
    }

    private OutgoingCallActivity calling(String number) {
        // OutgoingBroadcastReceiver reads EXTRA_PHONE_NUMBER; OFFHOOK is the call state while a
        // placed call is under way.
        return screenFor(TelephonyManager.CALL_STATE_OFFHOOK, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                OutgoingCallActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawableRes(ImageView view) {
        // Gives the resource id the drawable was loaded from, so icons can be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ringingOpensTheIncomingScreenWithTheCallerOnTheChosenBackground() {
        // Index 2 counts from zero in loadBGArrayData's list of bg_1, bg_2, bg_3, bg_4, so the
        // expected background is bg_3.
        PreferenceHelper.setValue(app, PreferenceHelper.PREF_KEY_BG_INDEX, "2");
        IncomingCallActivity activity = ringing(NUMBER);

        assertEquals(NUMBER, text(activity, R.id.lblcallernumber));
        assertEquals("Ada Lovelace", text(activity, R.id.lblcallername));
        // Reads the ImageView's private mUri field by reflection; it holds the URI the photo was
        // set from.
        assertEquals(PHOTO, ReflectionHelpers.getField(activity.findViewById(R.id.callerimage), "mUri"));
        assertEquals(R.drawable.bg_3, shadowOf(activity.findViewById(R.id.topdownlayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void unknownCallerShowsTheWordAndTheDefaultPhoto() {
        // No row has this number, so the lookup cursor is empty: getCallerName falls back to the
        // unknown_caller string and getPhotoUri returns null.
        IncomingCallActivity activity = ringing("5559999");
        assertEquals("Unknown", text(activity, R.id.lblcallername));
        assertEquals(R.drawable.contact_default, drawableRes(activity.findViewById(R.id.callerimage)));
    }

    @Test
    public void otherPhoneStatesOpenNoScreen() {
        // The OFFHOOK state fails the receiver's RINGING check, so nothing may be started.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void declineEndsTheCallAndAcceptOpensTheCallScreen() throws InterruptedException {
        IncomingCallActivity activity = ringing(NUMBER);
        activity.findViewById(R.id.imgdecline).performClick();
        assertEquals(1, EndCallRecorder.endedCalls);

        activity.findViewById(R.id.imgaccept).performClick();
        Intent next = null;
        // Polls up to 200 times, 50 ms apart, about ten seconds in all, because the next screen
        // may start only after the click has returned.
        for (int tries = 0; next == null && tries < 200; tries++) {
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("accept opened no screen", next);
        assertEquals(OutgoingCallActivity.class.getName(), next.getComponent().getClassName());
        // The accept screen must receive the caller's number under the same key the incoming
        // screen was given.
        assertEquals(NUMBER, next.getStringExtra(CommonMethods.INCOMING_NUMBER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idleCallStateClosesBothScreens() {
        IncomingCallActivity incoming = ringing(NUMBER);
        OutgoingCallActivity outgoing = calling(NUMBER);
        assertFalse(incoming.isFinishing() || outgoing.isFinishing());
        // Nothing is broadcast here; the screens can only learn of IDLE through the call state
        // that the shadow reports to its listeners.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(incoming.isFinishing());
        assertTrue(outgoing.isFinishing());
    }

    @Test
    public void destroyedScreensStopFollowingTheCallState() {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Intent call = new Intent().putExtra(CommonMethods.INCOMING_NUMBER, NUMBER);
        // destroy follows setup, so both screens are gone before the call state changes; the
        // intent is built by hand, with no receiver involved.
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, call).setup().destroy().get();
        OutgoingCallActivity outgoing = Robolectric.buildActivity(OutgoingCallActivity.class, call).setup().destroy().get();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // A destroyed screen must no longer react to IDLE, so neither may be finishing.
        assertFalse(incoming.isFinishing());
        assertFalse(outgoing.isFinishing());
    }

    @Test
    public void outgoingCallOpensTheCallScreenWithARunningTimer() {
        OutgoingCallActivity activity = calling(NUMBER);
        assertEquals(NUMBER, text(activity, R.id.lblcallernumber));
        assertEquals("Ada Lovelace", text(activity, R.id.lblcallername));
        // The timer view's private mStarted field, read by reflection, is true while the timer
        // runs.
        assertTrue((Boolean) ReflectionHelpers.getField(activity.findViewById(R.id.lblcalltimer), "mStarted"));
    }

    @Test
    public void callScreenButtons() {
        OutgoingCallActivity activity = calling(NUMBER);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ImageView speaker = activity.findViewById(R.id.imgloudspeaker);
        ImageView mute = activity.findViewById(R.id.imgmutemicrophone);

        // Each click toggles: the first pair turns the speaker on and the microphone mute on, with
        // matching icons, and the second pair turns both back off.
        speaker.performClick();
        mute.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_loud_speaker, drawableRes(speaker));
        assertEquals(R.drawable.ic_mic_off, drawableRes(mute));
        speaker.performClick();
        mute.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(audio.isMicrophoneMute());
        assertEquals(R.drawable.ic_loud_speaker_off, drawableRes(speaker));
        assertEquals(R.drawable.ic_mic_on, drawableRes(mute));

        activity.findViewById(R.id.imgdialpad).performClick();
        // The dialpad button opens the system dialler; the contact button opens a picker that its
        // MIME type limits to phone numbers.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.imgcontact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());

        activity.findViewById(R.id.imgdecline).performClick();
        // Decline stops the timer and ends exactly one call, counted from the zero that setUp set.
        assertFalse((Boolean) ReflectionHelpers.getField(activity.findViewById(R.id.lblcalltimer), "mStarted"));
        assertEquals(1, EndCallRecorder.endedCalls);
    }
}
