/*
 * Shows album names from a MediaStore cursor. When a card is tapped, it opens FoldersAudioActivity
 * with that row's id under CommonMethods.ALBUM_ID. The single cursor is moved to each row's
 * position while binding. The id is captured at bind time, so a tap does not read the cursor
 * again.
 */
package elvevik.pipcallerid.pipcallerscreen.Adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elvevik.pipcallerid.pipcallerscreen.Activity.FoldersAudioActivity;
import elvevik.pipcallerid.pipcallerscreen.R;
import elvevik.pipcallerid.pipcallerscreen.util.CommonMethods;

public class RingToneFolderRecyclerAdapter extends RecyclerView.Adapter<RingToneFolderRecyclerAdapter.RingToneFolderViewHolder> {

    /**
     * The caller's cursor, never closed here. It needs ALBUM and _ID columns, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private Cursor folderCursor = null;
    private int folder_column_index = 0;

    public RingToneFolderRecyclerAdapter(Cursor cursor) {
        folderCursor = cursor;
    }

    @Override
    public RingToneFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RingToneFolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_folder_recycler_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RingToneFolderViewHolder ringtoneFolderViewHolder, int position) {

        // The ALBUM column gives the name shown on the card.
        folder_column_index = folderCursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM);
        folderCursor.moveToPosition(position);
        ringtoneFolderViewHolder.folderName.setText(folderCursor.getString(folder_column_index));

        // The row's _ID is read as a string and passed on as the album id.
        folder_column_index = folderCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
        folderCursor.moveToPosition(position);
        // The id is final so the listener below can capture it. For example, binding position 3
        // with _ID "17" makes a tap on that card send "17".
        final String album_id = folderCursor.getString(folder_column_index);

        ringtoneFolderViewHolder.setClickListener(new RingToneFolderViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int position, boolean isLongClick) {
                // Only a short click on the card starts the activity.
                if (v.getId() == R.id.ringtone_folder_cardview && !isLongClick) {
                    Intent intent = new Intent(ringtoneFolderViewHolder.context, FoldersAudioActivity.class);
                    intent.putExtra(CommonMethods.ALBUM_ID, album_id);
                    ringtoneFolderViewHolder.context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is one card per cursor row.
        return folderCursor.getCount();
    }

    public static class RingToneFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CardView folderCard;
        TextView folderName;
        Context context;

        RingToneFolderViewHolder(View itemView) {
            super(itemView);
            folderCard = (CardView) itemView.findViewById(R.id.ringtone_folder_cardview);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            context = itemView.getContext();
            // No long-click listener is set here, so long presses on the card do not reach
            // onLongClick through this holder.
            folderCard.setOnClickListener(this);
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
            return true;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
