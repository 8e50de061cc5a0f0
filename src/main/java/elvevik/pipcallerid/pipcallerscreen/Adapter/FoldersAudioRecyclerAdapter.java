/*
 * Lists audio entries from a MediaStore cursor by display name, with a play button and a
 * set-ringtone button on each row. All rows share one cursor, so every read first moves it to the
 * row being handled. Play hands the file to another app through an ACTION_VIEW intent.
 * Set-ringtone finds or creates the MediaStore entry for the file, marks it as a ringtone and
 * makes it the default ringtone.
 */
package elvevik.pipcallerid.pipcallerscreen.Adapter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import elvevik.pipcallerid.pipcallerscreen.R;

public class FoldersAudioRecyclerAdapter extends RecyclerView.Adapter<FoldersAudioRecyclerAdapter.FoldersAudioViewHolder> {

    /**
     * The cursor belongs to the caller and is never closed here. It needs DISPLAY_NAME and DATA
     * columns, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private Cursor foldersAudioCursor = null;
    /**
     * A scratch column index that is overwritten before each read, so its stored value carries
     * nothing from one call to the next.
     */
    private int folders_audio_column_index = 0;

    public FoldersAudioRecyclerAdapter(Cursor foldercursor) {
        foldersAudioCursor = foldercursor;
    }

    @Override
    public FoldersAudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoldersAudioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folders_audio_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FoldersAudioViewHolder foldersAudioViewHolder, final int position) {
        // The cursor is moved here because a click handler or the bind of another row may have
        // left it somewhere else.
        folders_audio_column_index = foldersAudioCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
        foldersAudioCursor.moveToPosition(position);
        foldersAudioViewHolder.audioName.setText(foldersAudioCursor.getString(folders_audio_column_index));

        // The position given here is the holder's adapter position at click time, so the handlers
        // read the row currently shown.
        foldersAudioViewHolder.setClickListener(new FoldersAudioViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int position, boolean isLongClick) {
                if (v.getId() == R.id.play_button) {
                    if (!isLongClick) {
                        // The cursor is moved again, because binding other rows moves it after
                        // this row was bound.
                        folders_audio_column_index = foldersAudioCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                        foldersAudioCursor.moveToPosition(position);
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        // The DATA value is a plain file path, wrapped in a file URI.
                        File file = new File(foldersAudioCursor.getString(folders_audio_column_index));
                        intent.setDataAndType(Uri.fromFile(file), "audio/*");
                        foldersAudioViewHolder.context.startActivity(intent);
                    }
                } else if (v.getId() == R.id.set_ring_button) {
                    if (!isLongClick) {
                        folders_audio_column_index = foldersAudioCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                        foldersAudioCursor.moveToPosition(position);


                        // The DATA column holds the file path, and its absolute form is used both
                        // as the lookup key and as the value to store.
                        File ringtoneFile = new File(foldersAudioCursor.getString(folders_audio_column_index));

                        // These values flag the entry as a ringtone only, with the notification,
                        // alarm and music flags cleared.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                        values.put(MediaStore.MediaColumns.TITLE, "My Song title");
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                        values.put(MediaStore.Audio.Media.ARTIST, "Some Artist");
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        // getContentUriForPath chooses the internal or the external audio table
                        // depending on where the path lies.
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());

                        // An existing entry for this file is updated in place, since deleting it
                        // would delete the file too; only a file without one gets a new entry.
                        Uri newUri = null;
                        // Looks up the row whose DATA equals this path. A match supplies the id
                        // used to build the entry's content URI.
                        Cursor existing = foldersAudioViewHolder.context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()}, null);
                        if (existing != null) {
                            if (existing.moveToFirst()) {
                                // The id is appended to the table URI; for example, id 42 gives
                                // the table URI followed by "/42".
                                newUri = ContentUris.withAppendedId(uri, existing.getLong(0));
                                foldersAudioViewHolder.context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
                            }
                            // The cursor is closed whether or not a row matched.
                            existing.close();
                        }

                        // A new entry is inserted when the query returned null or found no row,
                        // and the inserted row's URI is used.
                        if (newUri == null) {
                            newUri = foldersAudioViewHolder.context.getContentResolver().insert(uri, values);
                        }


                        // setActualDefaultRingtoneUri writes a system setting, which needs the
                        // WRITE_SETTINGS permission granted to the app.
                        RingtoneManager.setActualDefaultRingtoneUri(foldersAudioViewHolder.context, RingtoneManager.TYPE_RINGTONE, newUri);

                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one row per cursor row.
        return foldersAudioCursor.getCount();
    }

    /**
     * Forwards clicks and long clicks on both buttons to a single listener, and the adapter tells
     * the two buttons apart by view id.
     */
    public static class FoldersAudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView playButton, setRingtoneButton;
        TextView audioName;
        public Context context;

        FoldersAudioViewHolder(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.play_button);
            setRingtoneButton = (ImageView) itemView.findViewById(R.id.set_ring_button);
            audioName = (TextView) itemView.findViewById(R.id.ringtone_name);
            // The item view's context, used to start activities and reach the content resolver.
            context = itemView.getContext();
            playButton.setOnClickListener(this);
            playButton.setOnLongClickListener(this);
            setRingtoneButton.setOnClickListener(this);
            setRingtoneButton.setOnLongClickListener(this);
        }

        public ClickListener clickListener;

        public interface ClickListener {
            void onClick(View v, int position, boolean isLongClick);
        }

        public void setClickListener(final ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getAdapterPosition(), true);
            // Returning true uses up the long press, and the adapter ignores long presses.
            return true;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
