/*
 * Lists the background images in a RecyclerView, marks the one whose index is saved under
 * PreferenceHelper.PREF_KEY_BG_INDEX, and saves a new index when a card is tapped. The saved
 * preference is the only record of the choice: every bind reads it again. A tap writes the new
 * index and refreshes the old and new rows, so one check mark moves. The in-call screen reads the
 * same index to choose its background.
 */
package elvevik.pipcallerid.pipcallerscreen.Adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import elvevik.pipcallerid.pipcallerscreen.R;
import elvevik.pipcallerid.pipcallerscreen.util.PreferenceHelper;

public class BackgroundRecyclerAdapter extends RecyclerView.Adapter<BackgroundRecyclerAdapter.BackgroundViewHolder> {

    // Background drawable resource ids
    private ArrayList<Integer> mDataset = new ArrayList<>();

    // Adapter constructor
    public BackgroundRecyclerAdapter(ArrayList<Integer> myDataset) {
        // The caller's list is kept by reference, so each row position is also the index into that
        // same list.
        mDataset = myDataset;
    }

    // Override the onCreateViewHolder method
    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.background_recycler_item, parent, false));
    }

    // Override the onBindViewHolder method
    @Override
    public void onBindViewHolder(final BackgroundViewHolder backgroundViewHolder, final int position) {

        // The row position equals the drawable's index in mDataset, and that index is what gets
        // saved as the choice.
        backgroundViewHolder.backgroundImageView.setImageResource(mDataset.get(position));

        // The preference is read on every bind, and the checked or unchecked image is always set.
        // A recycled holder therefore never keeps the mark from its previous row.
        int selectedPosition = Integer.parseInt(PreferenceHelper.getValue(backgroundViewHolder.context, PreferenceHelper.PREF_KEY_BG_INDEX, "0"));
        if (selectedPosition == position) {
            backgroundViewHolder.bgCheckboxImage.setImageResource(R.drawable.chk_checked);
        } else
            backgroundViewHolder.bgCheckboxImage.setImageResource(R.drawable.chk_unchecked);

        // Each bind sets a new listener in place of the old one, so a recycled holder acts only
        // for its current row. The position the listener uses comes from getAdapterPosition at
        // click time.
        backgroundViewHolder.setClickListener(new BackgroundViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int position, boolean isLongClick) {
                if (v.getId() == R.id.background_cardview && !isLongClick) {
                    // The old index is read before it is overwritten, so that row can be redrawn
                    // unchecked. For example, with 2 saved and row 5 tapped, "5" is stored and
                    // rows 2 and 5 are rebound.
                    int prePos = Integer.parseInt(PreferenceHelper.getValue(backgroundViewHolder.context, PreferenceHelper.PREF_KEY_BG_INDEX, "0"));

                    PreferenceHelper.setValue(backgroundViewHolder.context, PreferenceHelper.PREF_KEY_BG_INDEX, String.valueOf(position));
                    notifyItemChanged(prePos);
                    notifyItemChanged(position);
                }
            }
        });
    }

    // Return the size of your dataset
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView backgroundImageView;
        ImageView bgCheckboxImage;
        Context context;
        CardView backgroundCardView;

        BackgroundViewHolder(View itemView) {
            super(itemView);
            bgCheckboxImage = (ImageView) itemView.findViewById(R.id.bg_checkbox_img);
            backgroundImageView = (ImageView) itemView.findViewById(R.id.background_imageview);
            backgroundCardView = (CardView) itemView.findViewById(R.id.background_cardview);
            backgroundCardView.setOnClickListener(this);
            backgroundCardView.setOnLongClickListener(this);
            context = itemView.getContext();
        }

        public ClickListener clickListener;

        public interface ClickListener {
            public void onClick(View v, int position, boolean isLongClick);
        }

        public void setClickListener(final ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder's item is
            // being removed or a layout is pending.
            clickListener.onClick(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getAdapterPosition(), true);
            // Returning true uses up the long press, so no ordinary click follows it. The adapter
            // acts only when isLongClick is false.
            return true;
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
