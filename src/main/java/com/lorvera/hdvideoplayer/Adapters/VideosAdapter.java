/*
 * Binds a list of videos to RecyclerView rows inflated from item_video. Each row shows the title,
 * then the duration and readable size. Selected rows are tracked by position in a
 * SparseBooleanArray and painted light grey. removeItem leaves the selected keys as they are.
 */
package com.lorvera.hdvideoplayer.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvera.hdvideoplayer.Models.Video;
import com.lorvera.hdvideoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * This is the caller's list itself, since the constructor stores the reference, so removeItem
     * changes it for the caller too.
     */
    private final List<Video> videos;
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public VideosAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the holder
        // keeps no child views, so each bind looks them up again.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Video video = videos.get(position);
        ((TextView) holder.itemView.findViewById(R.id.item_title)).setText(video.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.item_info)).setText(video.getDuration() + "   " + video.getSizeReadable());
        // Both colours are set on every bind because a recycled row keeps the background of its
        // last position.
        holder.itemView.setBackgroundColor(selectedItems.get(position) ? Color.LTGRAY : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void toggleSelection(int position) {
        // Deselecting deletes the key rather than storing false, so size() counts only selected
        // rows.
        if (selectedItems.get(position))
            selectedItems.delete(position);
        else
            selectedItems.put(position, true);
        // Rebinds only that row, which refreshes its background.
        notifyItemChanged(position);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    // In ascending order, as SparseBooleanArray keeps its keys.
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++)
            items.add(selectedItems.keyAt(i));
        return items;
    }

    public void removeItem(int position) {
        videos.remove(position);
        // Rows after it shift up one position in the view.
        notifyItemRemoved(position);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Rebinds every row, since any of them may have been highlighted.
        notifyDataSetChanged();
    }
}
