/*
 * Robolectric tests that drive three picker screens: the background picker, the album list and one
 * album's audio files. Tests touching media register a HostProvider under the MediaStore authority
 * through secondAlbum, which fills its tables and walks from the album list into one album. The
 * same provider is read back to check the ringtone choice and is closed in tearDown. Each screen
 * is read through rows, which idles the main looper first so the ListView has child views.
 */
package elvevik.pipcallerid.pipcallerscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elvevik.pipcallerid.pipcallerscreen.Activity.ChangeBackgroundActivity;
import elvevik.pipcallerid.pipcallerscreen.Activity.FoldersAudioActivity;
import elvevik.pipcallerid.pipcallerscreen.Activity.RingtoneFolderActivity;
import elvevik.pipcallerid.pipcallerscreen.util.CommonMethods;
import elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in the background test, which never sets up the media store, so tearDown checks
     * for null before closing its database.
     */
    private HostProvider media;

    @After
    public void tearDown() {
        if (media != null) {
            media.db.close();
        }
    }

    /** The picker's list, laid out. */
    private static ListView rows(Activity activity) {
        // Pending main-thread work, layout included, runs here; without it the ListView may have
        // no children yet and getChildAt would give null.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recycler_view);
    }

    private static int checkBox(ListView list, int row) {
        ImageView check = list.getChildAt(row).findViewById(R.id.bg_checkbox_img);
        // Compares the drawable resource the check image was created from, so checked and
        // unchecked rows differ as R.drawable ids.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    /** A media store with two albums, the first with two files and the second with one. */
    private FoldersAudioActivity secondAlbum() {
        media = Robolectric.setupContentProvider(HostProvider.class, MediaStore.AUTHORITY);
        media.db.execSQL("INSERT INTO albums VALUES (7, 'Rock'), (9, 'Jazz')");
        // Album 9's file sits between album 7's two files, so the album screen must filter by
        // album_id rather than by insertion order.
        media.db.execSQL("INSERT INTO media (album_id, _display_name, _data) VALUES"
                + " (7, 'a.mp3', '/sdcard/Music/a.mp3'), (9, 'tune.mp3', '/sdcard/Music/tune.mp3'), (7, 'b.mp3', '/sdcard/Music/b.mp3')");
        ListView albums = rows(Robolectric.buildActivity(RingtoneFolderActivity.class).setup().get());
        // Two rows for three media rows: the list is one row per album, not per file.
        assertEquals(2, albums.getChildCount());
        assertEquals("Rock", ((TextView) albums.getChildAt(0).findViewById(R.id.folder_name)).getText().toString());
        albums.getChildAt(1).findViewById(R.id.ringtone_folder_cardview).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FoldersAudioActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped second row is Jazz, so its id 9 travels as the string "9".
        assertEquals("9", opened.getStringExtra(CommonMethods.ALBUM_ID));
        // Building from the captured intent hands the album id extra to the activity.
        return Robolectric.buildActivity(FoldersAudioActivity.class, opened).setup().get();
    }

    @Test
    public void backgroundPickerMovesTheCheckToTheTappedBackground() {
        // Preselects index "1", so only row 1 should start with the checked image.
        PreferenceHelper.setValue(app, PreferenceHelper.PREF_KEY_BG_INDEX, "1");
        ListView list = rows(Robolectric.buildActivity(ChangeBackgroundActivity.class).setup().get());
        assertEquals(4, list.getChildCount());
        for (int row = 0; row < 4; row++) {
            ImageView background = list.getChildAt(row).findViewById(R.id.background_imageview);
            // bg_1 + row expects the four background drawables to have consecutive resource ids,
            // row 2 showing bg_1's id plus two.
            assertEquals(R.drawable.bg_1 + row, shadowOf(background.getDrawable()).getCreatedFromResId());
            assertEquals(row == 1 ? R.drawable.chk_checked : R.drawable.chk_unchecked, checkBox(list, row));
        }

        list.getChildAt(3).findViewById(R.id.background_cardview).performClick();
        assertEquals("3", PreferenceHelper.getValue(app, PreferenceHelper.PREF_KEY_BG_INDEX, null));
        // Lays the same ListView out again so rows bound before the tap are rebound with the new
        // index.
        rows((Activity) list.getContext());
        assertEquals(R.drawable.chk_unchecked, checkBox(list, 1));
        assertEquals(R.drawable.chk_checked, checkBox(list, 3));
    }

    @Test
    public void ringtonePickerListsOnlyTheTappedAlbumsFiles() {
        ListView files = rows(secondAlbum());
        assertEquals(1, files.getChildCount());
        assertEquals("tune.mp3", ((TextView) files.getChildAt(0).findViewById(R.id.ringtone_name)).getText().toString());
    }

    @Test
    public void playOpensTheFileAndSetRingtoneMakesItTheDefault() {
        FoldersAudioActivity activity = secondAlbum();
        ListView files = rows(activity);
        files.getChildAt(0).findViewById(R.id.play_button).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The Uri is the file path from the _data column, prefixed with the file scheme.
        assertEquals(Uri.parse("file:///sdcard/Music/tune.mp3"), play.getData());
        assertEquals("audio/*", play.getType());

        files.getChildAt(0).findViewById(R.id.set_ring_button).performClick();
        // The last path segment of the default ringtone Uri is used as the media row's _id in the
        // query below.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The song keeps its own entry, and so its file and its album.
        assertEquals("1", media.db.compileStatement("SELECT is_ringtone FROM media WHERE _id = " + ringtone.getLastPathSegment()
                + " AND _data = '/sdcard/Music/tune.mp3' AND album_id = 9 AND _display_name = 'tune.mp3'").simpleQueryForString());
    }
}
