/*
 * Queries MediaStore for the display name and file path of every audio file in one album, whose id
 * comes from the starting intent, and hands the cursor to FoldersAudioRecyclerAdapter. The
 * activity holds the cursor from onCreate to onDestroy.
 */
package elvevik.pipcallerid.pipcallerscreen.Activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import elvevik.pipcallerid.pipcallerscreen.Adapter.FoldersAudioRecyclerAdapter;
import elvevik.pipcallerid.pipcallerscreen.R;
import elvevik.pipcallerid.pipcallerscreen.util.CommonMethods;

/**
 * Lists the audio files of the album given under CommonMethods.ALBUM_ID, each to play or to set
 * as the ringtone.
 */
public class FoldersAudioActivity extends AppCompatActivity {

    private Cursor audioCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // The selection arg is the ALBUM_ID extra, read as a string; the projection puts
        // DISPLAY_NAME at column 0 and DATA at column 1.
        audioCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{getIntent().getStringExtra(CommonMethods.ALBUM_ID)}, null);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FoldersAudioRecyclerAdapter(audioCursor));
    }

    @Override
    protected void onDestroy() {
        // Closed here and not earlier, since the adapter reads rows from this cursor for as long
        // as the list is shown.
        audioCursor.close();
        super.onDestroy();
    }
}
