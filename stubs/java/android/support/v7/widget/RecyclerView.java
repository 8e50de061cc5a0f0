/*
 * Backs the RecyclerView API with a framework ListView, keeping each view holder as its item
 * view's tag.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's RecyclerView: a framework ListView whose rows come from a
 * RecyclerView.Adapter, each row's view holder kept as the tag of its item view.
 */
public class RecyclerView extends ListView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout manager is dropped, unlike the support library, which lays out no rows without
     * one.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void setAdapter(final Adapter adapter) {
        adapter.onAttachedToRecyclerView(this);
        setAdapter(adapter.rows);
    }

    public static class LayoutManager {
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            itemView.setTag(this);
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                VH holder = convertView == null ? onCreateViewHolder(parent, 0) : (VH) convertView.getTag();
                holder.position = position;
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Lays the visible rows out again, so the row at that position is bound anew. */
        public final void notifyItemChanged(int position) {
            rows.notifyDataSetChanged();
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }
    }
}
