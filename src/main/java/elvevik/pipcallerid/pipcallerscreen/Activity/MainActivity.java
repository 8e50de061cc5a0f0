/*
 * Runs the app's main settings screen: switches for the incoming and outgoing caller screens,
 * entries that open the background and ringtone choosers, runtime permission requests, and banner
 * and interstitial ads. Each switch state is stored as a "true"/"false" string through
 * PreferenceHelper and mirrored by enabling or disabling IncomingBroadcastReceiver or
 * OutgoingBroadcastReceiver through PackageManager. Some actions sit behind the interstitial: if
 * an ad is loaded, the action runs in its onAdClosed callback after a fresh ad is requested;
 * otherwise it runs at once. onResume seeds default preferences on first launch. A push-message
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package elvevik.pipcallerid.pipcallerscreen.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import elvevik.pipcallerid.pipcallerscreen.R;
import elvevik.pipcallerid.pipcallerscreen.Subfile.MarshmallowPermission;
import elvevik.pipcallerid.pipcallerscreen.Subfile.MyCustomGCM;
import elvevik.pipcallerid.pipcallerscreen.Subfile.WakeLocker;
import elvevik.pipcallerid.pipcallerscreen.receivers.IncomingBroadcastReceiver;
import elvevik.pipcallerid.pipcallerscreen.receivers.OutgoingBroadcastReceiver;

import static elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.PREF_KEY_APP_LAUNCH_FIRST_TIME;
import static elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.PREF_KEY_BG_INDEX;
import static elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.PREF_KEY_INCOMING_ENABLED;
import static elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.PREF_KEY_OUTGOING_ENABLED;
import static elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.contains;
import static elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.getValue;
import static elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.setValue;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    RelativeLayout changebgcard,changeringtonecard,more;
    SwitchCompat incomingcallswitch, outgoingcallswitch;
    /**
     * Replaced by a new instance on each loadInterstitialAd call; onResume, onClick and
     * onCheckedChanged read it, so onCreate must load it before they run.
     */
    InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * Builds a new ad object each time, so a listener set on the previous instance does not carry
     * over.
     */
    private void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_full));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fullscreen flag hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MyCustomGCM.myGCM(this, "lmpgPIPS", "PIP ICaller Screen(LMPG)");
        // Matches push-message RECEIVE broadcasts, limited to the category equal to this app's
        // package name.
        IntentFilter messageFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        messageFilter.addCategory(getPackageName());
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(mHandleMessageReceiver, messageFilter);
        loadInterstitialAd();
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is made visible only after an ad loads successfully.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(adRequest);
        // Collects only the permissions not yet granted, and a request is made only when the list
        // is non-empty; request code 1 is the one onRequestPermissionsResult handles.
        ArrayList<String> arrPerm=new ArrayList<>();
        if(ActivityCompat.checkSelfPermission(this,"android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED){
            arrPerm.add("android.permission.READ_PHONE_STATE");
        }
        if(ActivityCompat.checkSelfPermission(this,"android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED){
            arrPerm.add("android.permission.CALL_PHONE");
        }
        if(ActivityCompat.checkSelfPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
            arrPerm.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if(ActivityCompat.checkSelfPermission(this,"android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED){
            arrPerm.add("android.permission.READ_CONTACTS");
        }
        if(ActivityCompat.checkSelfPermission(this,"android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED){
            arrPerm.add("android.permission.READ_SMS");
        }
        if(ActivityCompat.checkSelfPermission(this,"android.permission.READ_PHONE_NUMBERS") != PackageManager.PERMISSION_GRANTED){
            arrPerm.add("android.permission.READ_PHONE_NUMBERS");
        }
        if(ActivityCompat.checkSelfPermission(this,"android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED){
            arrPerm.add("android.permission.READ_PHONE_STATE");
        }
        if(!arrPerm.isEmpty()){
            // toArray fills the presized array, e.g. three missing permissions give a
            // three-element array.
            String[] permissions = new String[arrPerm.size()];
            permissions = arrPerm.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions,1);
        }
        more=(RelativeLayout)findViewById(R.id.more);

        // Popup menu: "rate" opens the store page for this package, "share" sends plain text
        // through a chooser, and other items return false so they are not treated as handled.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_main, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.rate:
                                Intent rateintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                                rateintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(rateintent);
                                return true;
                            case R.id.share:
                                Intent sharing = new Intent(Intent.ACTION_SEND);
                                sharing.setType("text/plain");
                                sharing.putExtra(Intent.EXTRA_TEXT, "Hi! I'm using a great Import,Export & Duplicate Contact Finder application. http://play.google.com/store/apps/details?id=" + getPackageName());
                                sharing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(Intent.createChooser(sharing, "Share with Friends"));
                                return true;
                            default:
                                return false;
                        }
                    }
                });

                popup.show();
            }
        });

        // Binds the switches that onResume uses, which is safe because onCreate always finishes
        // before onResume.
        bindview();
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // Requests a new interstitial if the previous request has not loaded one yet.
        if (!mInterstitialAd.isLoaded()) {
            loadInterstitialAd();
        }
        // Each permission helper has its own try block, so an exception from one does not skip the
        // others.
        try {
            MarshmallowPermission.readPhoneStatePermission(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MarshmallowPermission.readExternalStoragePermission(this, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MarshmallowPermission.readContactPermission(this, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First launch is detected by the missing key. It seeds both features as enabled and the
        // background index as "0", which IncomingCallActivity reads. setChecked fires
        // onCheckedChanged only when the state actually changes, and that callback enables the
        // receivers; enabling outgoing may wait behind an interstitial.
        if (!contains(MainActivity.this, PREF_KEY_APP_LAUNCH_FIRST_TIME)) {
            setValue(MainActivity.this, PREF_KEY_APP_LAUNCH_FIRST_TIME, "false");
            setValue(MainActivity.this, PREF_KEY_INCOMING_ENABLED, "true");
            setValue(MainActivity.this, PREF_KEY_OUTGOING_ENABLED, "true");
            setValue(MainActivity.this, PREF_KEY_BG_INDEX, "0");
            incomingcallswitch.setChecked(true);
            outgoingcallswitch.setChecked(true);
        }

        // A stored "true", or a missing key through the "true" default, turns the switch on; a
        // stored "false" leaves the switch as it is.
        if(Boolean.parseBoolean(getValue(MainActivity.this,PREF_KEY_INCOMING_ENABLED,"true"))){
            incomingcallswitch.setChecked(true);
        }
        if(Boolean.parseBoolean(getValue(MainActivity.this,PREF_KEY_OUTGOING_ENABLED,"true"))){
            outgoingcallswitch.setChecked(true);
        }
    }

    private void bindview() {
        changebgcard=(RelativeLayout)findViewById(R.id.changebgcard);
        changebgcard.setOnClickListener(this);
        changeringtonecard=(RelativeLayout)findViewById(R.id.changeringtonecard);
        changeringtonecard.setOnClickListener(this);
        incomingcallswitch=(SwitchCompat) findViewById(R.id.incomingcallswitch);
        incomingcallswitch.setOnCheckedChangeListener(this);
        outgoingcallswitch=(SwitchCompat) findViewById(R.id.outgoingcallswitch);
        outgoingcallswitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        String permission = permissions[i];

                        if ("android.permission.READ_PHONE_STATE".equals(permission)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            }
                        }
                        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            }
                        }

                    }
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changebgcard:
                // The listener is set just before show, so closing this ad requests a fresh one
                // and then opens ChangeBackgroundActivity; with no ad loaded, the screen opens at
                // once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            startActivity(new Intent(MainActivity.this, ChangeBackgroundActivity.class));
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(MainActivity.this, ChangeBackgroundActivity.class));
                }

                break;
            case R.id.changeringtonecard:
                // Same ad gate as the background card, leading to RingtoneFolderActivity.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            startActivity(new Intent(MainActivity.this, RingtoneFolderActivity.class));
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(MainActivity.this, RingtoneFolderActivity.class));
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.incomingcallswitch:
                if (isChecked) {
                    setValue(MainActivity.this, PREF_KEY_INCOMING_ENABLED, "true");
                    // COMPONENT_ENABLED_STATE_ENABLED lets the manifest receiver get broadcasts
                    // again, and DONT_KILL_APP keeps the app process alive while the setting
                    // changes.
                    getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    IncomingBroadcastReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                } else {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                loadInterstitialAd();
                                setValue(MainActivity.this, PREF_KEY_INCOMING_ENABLED, "false");
                                getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                                IncomingBroadcastReceiver.class),
                                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                        });
                        mInterstitialAd.show();
                    } else {
                        setValue(MainActivity.this, PREF_KEY_INCOMING_ENABLED, "false");
                        getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                        IncomingBroadcastReceiver.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
                break;
            case R.id.outgoingcallswitch:
                if (isChecked) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                loadInterstitialAd();
                                setValue(MainActivity.this, PREF_KEY_OUTGOING_ENABLED, "true");
                                getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                                OutgoingBroadcastReceiver.class),
                                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                        PackageManager.DONT_KILL_APP);
                            }
                        });
                        mInterstitialAd.show();
                    } else {
                        setValue(MainActivity.this, PREF_KEY_OUTGOING_ENABLED, "true");
                        getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                        OutgoingBroadcastReceiver.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                } else {
                    setValue(MainActivity.this, PREF_KEY_OUTGOING_ENABLED, "false");
                    getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                                    OutgoingBroadcastReceiver.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
                break;
        }
    }


    @Override
    public void onPause() {
        // The banner is paused before super.onPause and destroyed before super.onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver mHandleMessageReceiver =
            new MessageReceiver();

    /**
     * On each push message, acquires a wake lock through WakeLocker and releases it straight
     * after; the intent must carry extras, since getExtras() is dereferenced.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().getString("message");
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());
            // Releasing wake lock
            WakeLocker.release();
        }
    }
}
