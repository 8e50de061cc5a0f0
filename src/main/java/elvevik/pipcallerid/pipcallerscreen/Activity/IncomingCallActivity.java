/*
 * Shows a full-screen incoming-call screen for the number passed in the launching intent, filled
 * with the caller's name and photo and a background chosen from stored preferences. Tapping
 * decline calls CommonMethods.rejectCall. Tapping accept injects a headset-hook key press and then
 * passes the number on to OutgoingCallActivity. A call-state listener is registered in onCreate
 * and removed in onDestroy, and it closes the screen once the phone goes idle.
 */
package elvevik.pipcallerid.pipcallerscreen.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import elvevik.pipcallerid.pipcallerscreen.R;
import elvevik.pipcallerid.pipcallerscreen.util.CommonMethods;

import static elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.PREF_KEY_BG_INDEX;
import static elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.getValue;

public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView callerimage,imgdecline,imgaccept;
    LinearLayout topdownlayout;
    TextView lblcallername,lblcallernumber,lblaccept,lbldecline;
    String incomingNumber;
    Uri callerImageUri = null;
    Handler second;
    /**
     * Background drawable resource ids filled by CommonMethods.loadBGArrayData; onResume indexes
     * it with the stored background index.
     */
    private ArrayList<Integer> mDataset = new ArrayList<>();
    PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        // The launching intent must carry extras with INCOMING_NUMBER, since getExtras() is
        // dereferenced directly here.
        incomingNumber = getIntent().getExtras().getString(CommonMethods.INCOMING_NUMBER);
        bindview();
        // Must be filled before onResume, which reads mDataset.
        CommonMethods.loadBGArrayData(mDataset);
        // Kept in a field so the same instance can be unregistered in onDestroy.
        phoneStateListener = new PhoneStateChangeListener();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mgr != null) {
            // LISTEN_NONE stops call-state callbacks to this destroyed activity.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void bindview() {
        callerimage=(ImageView)findViewById(R.id.callerimage);
        lblcallername=(TextView)findViewById(R.id.lblcallername);
        lblcallernumber=(TextView)findViewById(R.id.lblcallernumber);
        imgdecline=(ImageView)findViewById(R.id.imgdecline);
        imgdecline.setOnClickListener(this);
        imgaccept=(ImageView)findViewById(R.id.imgaccept);
        imgaccept.setOnClickListener(this);
        topdownlayout=(LinearLayout)findViewById(R.id.topdownlayout);

    }
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.imgdecline:
                CommonMethods.rejectCall(this);
                break;
            case R.id.imgaccept:

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    // On Lollipop and later, KeyEventRunnable does the injection and the switch to
                    // OutgoingCallActivity on a separate thread.
                    new Thread(new KeyEventRunnable()).start();
                }else {
                    // A down event followed by an up event forms one headset-hook press, and only
                    // receivers holding CALL_PRIVILEGED get these ordered broadcasts.
                    Intent buttonDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    buttonDownIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                    sendOrderedBroadcast(buttonDownIntent, "android.permission.CALL_PRIVILEGED");

                    Intent buttonUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    buttonUpIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                            KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                    sendOrderedBroadcast(buttonUpIntent, "android.permission.CALL_PRIVILEGED");

                    // The number is forwarded so the next screen shows the same caller, and finish
                    // drops this screen from the back stack.
                    Intent callIntent = new Intent(IncomingCallActivity.this,OutgoingCallActivity.class);
                    callIntent.putExtra(CommonMethods.INCOMING_NUMBER, incomingNumber);
                    startActivity(callIntent);
                    finish();

                }
                break;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        lblcallernumber.setText(incomingNumber);
        lblcallername.setText(CommonMethods.getCallerName(incomingNumber, this));
        callerImageUri = CommonMethods.getPhotoUri(incomingNumber,this);
        if(callerImageUri==null){
            callerimage.setImageResource(R.drawable.contact_default);
        }else {
            callerimage.setImageURI(callerImageUri);
        }
        // The stored index string defaults to "0" when unset, so a stored "2" selects the third
        // resource id; a non-numeric value or an index past the list size throws here.
        topdownlayout.setBackgroundResource(mDataset.get(Integer.parseInt(getValue(getApplicationContext(),PREF_KEY_BG_INDEX,"0"))));
    }

    /**
     * Runs "input keyevent" with the headset-hook keycode as a shell command, then opens
     * OutgoingCallActivity and finishes; if exec throws, the Throwable is swallowed and neither
     * step runs.
     */
    class KeyEventRunnable implements Runnable {

        public void run() {
            try {
                Runtime.getRuntime().exec("input keyevent "
                        + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));

                Intent callIntent = new Intent(getApplicationContext(), OutgoingCallActivity.class);
                callIntent.putExtra(CommonMethods.INCOMING_NUMBER, incomingNumber);
                startActivity(callIntent);

                finish();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Only CALL_STATE_IDLE acts, by finishing the screen when the call ends or is rejected;
     * ringing and off-hook only log. The incomingNumber parameter hides the activity field.
     */
    class PhoneStateChangeListener extends PhoneStateListener {

        public void onCallStateChanged(int state, String incomingNumber)
        {
            if(state == TelephonyManager.CALL_STATE_RINGING){
                Log.e("State:","Ring");
            }else if(state == TelephonyManager.CALL_STATE_IDLE){
                Log.e("State:","idle");
                finish();
            }else if(state == TelephonyManager.CALL_STATE_OFFHOOK){
                Log.e("State:","off");
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    }


}
