package elvevik.pipcallerid.pipcallerscreen;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvevik.pipcallerid.pipcallerscreen.Activity.MainActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void starts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("0", elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper.getValue(activity, "bg_index", null));
    }
}
