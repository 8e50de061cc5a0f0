/*
 * Queries MediaStore for the id and name of every audio album and shows the rows through
 * RingToneFolderRecyclerAdapter; the activity keeps the cursor open until onDestroy.
 */
package elvevik.pipcallerid.pipcallerscreen.Activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import elvevik.pipcallerid.pipcallerscreen.Adapter.RingToneFolderRecyclerAdapter;
import elvevik.pipcallerid.pipcallerscreen.R;

/**
 * Lists the device's audio albums; a tap on one opens its files in FoldersAudioActivity.
 */
public class RingtoneFolderActivity extends AppCompatActivity {

    private Cursor albumCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // No selection and no sort order, so all albums come back in the provider's order; _ID is
        // the value FoldersAudioActivity later filters its files on.
        albumCursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM}, null, null, null);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RingToneFolderRecyclerAdapter(albumCursor));
    }

    @Override
    protected void onDestroy() {
        // The adapter reads from this cursor, so it is closed only when the activity is destroyed.
        albumCursor.close();
        super.onDestroy();
    }
}
