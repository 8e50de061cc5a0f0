/*
 * Checks MainActivity as the manifest launches it: which permissions it asks for, how its two
 * switches drive both the saved settings and the receivers' enabled state, which pickers its cards
 * open, the rate and share menu, and the push registration and wake lock that follow a start.
 * Robolectric gives each test a fresh application, so preferences begin empty and permissions
 * begin ungranted unless a test grants them.
 */
package elvevik.pipcallerid.pipcallerscreen;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.widget.PopupMenu;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;

import elvevik.pipcallerid.pipcallerscreen.Activity.ChangeBackgroundActivity;
import elvevik.pipcallerid.pipcallerscreen.Activity.MainActivity;
import elvevik.pipcallerid.pipcallerscreen.Activity.RingtoneFolderActivity;
import elvevik.pipcallerid.pipcallerscreen.receivers.IncomingBroadcastReceiver;
import elvevik.pipcallerid.pipcallerscreen.receivers.OutgoingBroadcastReceiver;
import elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity as the manifest's launcher entry starts it. */
    private MainActivity launch() {
        // The same intent a launcher would send, so MainActivity starts with the launcher action
        // and category.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private int receiverState(Class<?> receiver) {
        // Reads the component setting that the switches change; a disabled receiver gets no call
        // broadcasts.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    @Test
    public void firstStartAsksForMissingPermissionsAndTurnsBothScreensOn() {
        // Granting the three permissions MarshmallowPermission checks leaves only MainActivity's
        // own batch to be requested last.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS");
        MainActivity activity = launch();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The whole batch goes in one request, in this order, with code 1.
        assertEquals(Arrays.asList("android.permission.CALL_PHONE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_SMS", "android.permission.READ_PHONE_NUMBERS"),
                Arrays.asList(request.requestedPermissions));
        assertTrue(((Switch) activity.findViewById(R.id.incomingcallswitch)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.outgoingcallswitch)).isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(IncomingBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(OutgoingBroadcastReceiver.class));
        // With empty preferences the first start stores "0", the first background in
        // loadBGArrayData's list, bg_1.
        assertEquals("0", PreferenceHelper.getValue(activity, PreferenceHelper.PREF_KEY_BG_INDEX, null));
    }

    @Test
    public void onResumeAsksForEachPermissionStillMissing() {
        // READ_CONTACTS stays ungranted, so the last request is MarshmallowPermission's
        // single-permission one for it.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE");
        ShadowActivity.PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList("android.permission.READ_CONTACTS"), Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void switchesTurnTheCallScreensOffAndOn() {
        MainActivity activity = launch();
        Switch incoming = activity.findViewById(R.id.incomingcallswitch);
        Switch outgoing = activity.findViewById(R.id.outgoingcallswitch);

        incoming.performClick();
        outgoing.performClick();
        // Each click flips a switch: off stores "false" and disables its receiver, and the second
        // click restores "true" and enabled.
        assertEquals("false", PreferenceHelper.getValue(activity, PreferenceHelper.PREF_KEY_INCOMING_ENABLED, null));
        assertEquals("false", PreferenceHelper.getValue(activity, PreferenceHelper.PREF_KEY_OUTGOING_ENABLED, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState(IncomingBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState(OutgoingBroadcastReceiver.class));

        incoming.performClick();
        outgoing.performClick();
        assertEquals("true", PreferenceHelper.getValue(activity, PreferenceHelper.PREF_KEY_INCOMING_ENABLED, null));
        assertEquals("true", PreferenceHelper.getValue(activity, PreferenceHelper.PREF_KEY_OUTGOING_ENABLED, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(IncomingBroadcastReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState(OutgoingBroadcastReceiver.class));
    }

    @Test
    public void cardsOpenThePickers() {
        MainActivity activity = launch();
        // getNextStartedActivity is read right after each click, so each picker is matched to its
        // own card.
        activity.findViewById(R.id.changebgcard).performClick();
        assertEquals(ChangeBackgroundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.changeringtonecard).performClick();
        assertEquals(RingtoneFolderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreOffersRateAndShare() {
        MainActivity activity = launch();
        String storePage = "http://play.google.com/store/apps/details?id=elvevik.pipcallerid.pipcallerscreen";

        activity.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the rate item's handler as a tap on that item would.
        popup.getMenu().performIdentifierAction(R.id.rate, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storePage, rate.getDataString());

        activity.findViewById(R.id.more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser as EXTRA_INTENT; its text must end with the
        // same store page the rate item opens.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage));
    }

    @Test
    public void startRegistersWithThePushService() {
        launch();
        // Launching must start the registration service request that MyCustomGCM.myGCM builds.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", registration.getAction());
        assertEquals("com.google.android.gms", registration.getPackage());
        // The sender extra is the appCode argument passed to myGCM.
        assertEquals("lmpgPIPS", registration.getStringExtra("sender"));
        PendingIntent appIntent = registration.getParcelableExtra("app");
        // The app extra is a broadcast PendingIntent made from the app's own context, so its
        // creator is this package.
        assertEquals(app.getPackageName(), appIntent.getCreatorPackage());
    }

    @Test
    public void pushMessageWakesTheScreenBriefly() {
        launch();
        // The category is the app's package name, since push messages are addressed to one app.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("message", "hello"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock must have been taken once and released again by the time the looper is
        // idle.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
    }
}
