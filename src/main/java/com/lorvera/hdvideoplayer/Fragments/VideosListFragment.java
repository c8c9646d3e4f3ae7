/*
 * Shows a scrollable list of videos taken from one of three sources picked by the fragment
 * arguments: the shared list on MainActivity, the playback history, or the videos of one folder. A
 * single tap stores the row position and plays that video, first showing an interstitial ad if one
 * is loaded, in which case playback starts only when the ad is dismissed. A long press opens a
 * contextual action mode in which taps toggle a selection instead, and its menu deletes, describes
 * or plays the chosen videos. Deletion removes rows right away, then deletes the videos in a
 * background task and asks MainActivity to reload its lists.
 */
package com.lorvera.hdvideoplayer.Fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorvera.hdvideoplayer.Activities.MainActivity;
import com.lorvera.hdvideoplayer.Activities.VideoPlayerActivity;
import com.lorvera.hdvideoplayer.Adapters.VideosAdapter;
import com.lorvera.hdvideoplayer.Models.Video;
import com.lorvera.hdvideoplayer.R;
import com.lorvera.hdvideoplayer.Utils.HistoryUtility;
import com.lorvera.hdvideoplayer.Utils.MyRecyclerView;
import com.lorvera.hdvideoplayer.Utils.TheUtility;
import com.lorvera.hdvideoplayer.Utils.VideosAndFoldersUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideosListFragment extends Fragment implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {

    private MyRecyclerView rvVideos;
    private VideosAdapter videosAdapter;
    /**
     * Backs the adapter and is passed whole to the player; onCreateView replaces it with the list
     * for the chosen source.
     */
    private List<Video> videos = new ArrayList<>();
    /**
     * A null bundle means all videos; otherwise the keys "history", "folder_path", "folder_name"
     * and "about" decide the source and the title.
     */
    private Bundle fragArgs;
    /**
     * Non-null only while the selection mode runs; while set, taps toggle a selection instead of
     * playing, and onDestroyActionMode clears it again.
     */
    private ActionMode actionMode;
    private GestureDetectorCompat gestureDetector;
    private Context context;
    private View view;
    private InterstitialAd interstitialAd;
    /**
     * Kept in a field because playback may wait until the ad is dismissed, when the tap that chose
     * the row has already passed.
     */
    int clickedPosition;

    /**
     * Requests an ad only when none is loaded yet, so a ready ad is not thrown away by a second
     * request.
     */
    private void LoadInterstitial() {
        if (!interstitialAd.isAdLoaded())
            interstitialAd.loadAd();
    }

    /**
     * Needs actionMode to be set, since it writes the new count into its title; for example,
     * toggling a third row after two are selected shows a count of 3.
     */
    private void myToggleSelection(int index) {
        videosAdapter.toggleSelection(index);
        actionMode.setTitle(getString(R.string.selected_count, videosAdapter.getSelectedItemCount()));
    }

    public VideosListFragment() {
        //Mandatory empty constructor
    }

    public static VideosListFragment newInstance() {
        return new VideosListFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        view = inflater.inflate(R.layout.fragment_videos_list, container, false);
        fragArgs = getArguments();

        // No arguments gives all videos, a "history" key gives the stored history, and anything
        // else is read as a folder path.
        if (fragArgs == null) {
            videos = MainActivity.videos;
        } else if (fragArgs.getString("history") != null) {
            List<Video> list = HistoryUtility.getHistory(context);
            // A null history leaves the current list in place, which is the empty list from the
            // field initializer on first creation.
            if (list != null) {
                videos = list;
            }
        } else {
            videos = new VideosAndFoldersUtility(getActivity()).fetchVideosByFolder(fragArgs.getString("folder_path"));
        }

        videosAdapter = new VideosAdapter(context, videos);
        rvVideos = view.findViewById(R.id.rv_videos);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rvVideos.setLayoutManager(mLayoutManager);
        rvVideos.setHasFixedSize(true);
        rvVideos.setAdapter(videosAdapter);
        rvVideos.setLayoutManager(new LinearLayoutManager(context));
        // Every touch on the list reaches onInterceptTouchEvent, which hands it to this gesture
        // detector to be turned into taps and long presses.
        rvVideos.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new RecyclerViewOnGestureListener());

        // A new ad object is made each time the view is created.
        interstitialAd = new InterstitialAd(getActivity(), getString(R.string.INTERSTITIAL_PLACEMENT_ID));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Continues the tap that showed the ad, playing the row saved in clickedPosition.
                PassIntent();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

       // Loading starts as soon as the view exists, so an ad may be ready by the first tap.
       LoadInterstitial();
        return view;
    }

    /**
     * With a loaded ad, playback is deferred to onInterstitialDismissed; with no ad, or none
     * loaded yet, the video plays at once.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else
            PassIntent();
    }

    private void PassIntent() {
        playVideo(clickedPosition);
    }

    /**
     * Returns true only when there is an active network and it is connected or connecting; no
     * active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    private class RecyclerViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {

            // The row under the finger, or null when the press lands outside every row.
            View view = rvVideos.findChildViewUnder(e.getX(), e.getY());

            // Ignores long presses over empty space and while a selection is already running; the
            // pressed row becomes the first selected item.
            if (actionMode == null && view != null) {
                actionMode = getActivity().startActionMode(VideosListFragment.this);
                myToggleSelection(rvVideos.getChildAdapterPosition(view));
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            // Between rows this passes null, which onClick ignores.
            onClick(rvVideos.findChildViewUnder(event.getX(), event.getY()));
            return super.onSingleTapConfirmed(event);
        }

    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        // The detector only watches the events; returning false lets the RecyclerView keep
        // handling scrolls, and it also means onTouchEvent above is never called.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onClick(View v) {

        if (v != null) {

            // Only views with the video_item id count as rows.
            if (v.getId() == R.id.video_item) {
                int clickedIndex = rvVideos.getChildAdapterPosition(v);
                if (actionMode != null) {
                    myToggleSelection(clickedIndex);
                    // Invalidating makes onPrepareActionMode run again, so the first menu item is
                    // shown or hidden to match the new count.
                    actionMode.invalidate();
                    // Deselecting the last row ends the mode; onDestroyActionMode then clears the
                    // selections and taps play videos again.
                    if (videosAdapter.getSelectedItemCount() == 0)
                        actionMode.finish();
                } else {
                    clickedPosition = clickedIndex;
                    showInterstitial();
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // The first menu item shows for exactly one selected row and hides for more; with none
        // selected it keeps its last state.
        if (videosAdapter.getSelectedItemCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (videosAdapter.getSelectedItemCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        // Read once when the menu item is tapped; the dialog button listeners below use this
        // captured list later.
        final List<Integer> selectedItemsIndex = videosAdapter.getSelectedItems();
        switch (item.getItemId()) {
            // Nothing is removed until OK is pressed in the confirmation dialog; Cancel only
            // closes it.
            case R.id.menu_delete:

                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                View mView = mInflater.inflate(R.layout.dialog_box_delete, null);
                TextView message = mView.findViewById(R.id.message);
                TextView title = mView.findViewById(R.id.title_text);
                title.setText(getResources().getString(R.string.delete_video));
                message.setText(getResources().getString(R.string.this_will_delete_video));
                final Button btn_ok = mView.findViewById(R.id.btn_ok);
                Button btn_cancel = mView.findViewById(R.id.btn_cancel);
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(mView);
                dialog.show();

                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        List<Long> itemDeleting = new ArrayList<>();
                        // Walks the selection from its last entry back; if the positions are in
                        // ascending order, removing the highest first keeps the lower ones
                        // pointing at the same videos.
                        for (int i = selectedItemsIndex.size() - 1; i >= 0; i--) {
                            int itemIndex = selectedItemsIndex.get(i);
                            // The ID is read before the row is removed, and the collected IDs are
                            // what the background task deletes.
                            itemDeleting.add(videos.get(itemIndex).get_ID());
                            videosAdapter.removeItem(itemIndex);
                            // The index is a history index only in the history list.
                            if (fragArgs != null && fragArgs.getString("history") != null)
                                HistoryUtility.removeItemAt(context, itemIndex);
                        }
                        // The deletion runs off the main thread; the dialog closes and the mode
                        // ends without waiting for it.
                        new AsyncDeleteVideos().execute(itemDeleting);
                        dialog.dismiss();
                        mode.finish();
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                return true;

            case R.id.menu_details:

                final Button ok;
                // One selected row fills the full details dialog, and its loop runs just once;
                // more rows show only the count and the summed size.
                if (videosAdapter.getSelectedItemCount() == 1) {

                    mInflater = LayoutInflater.from(getActivity());
                    mView = mInflater.inflate(R.layout.dialog_box_details_video, null);
                    TextView video_title = mView.findViewById(R.id.video_title);
                    TextView video_name = mView.findViewById(R.id.video_name);
                    TextView video_path = mView.findViewById(R.id.video_path);
                    TextView video_date_added = mView.findViewById(R.id.video_date_added);
                    TextView video_mime = mView.findViewById(R.id.video_mime);
                    TextView video_resolution = mView.findViewById(R.id.video_resolution);
                    TextView video_duration = mView.findViewById(R.id.video_duration);
                    TextView video_size = mView.findViewById(R.id.video_size);
                    ok = mView.findViewById(R.id.btn_ok);

                    for (int i = selectedItemsIndex.size() - 1; i >= 0; i--) {

                        int itemIndex = selectedItemsIndex.get(i);

                        video_title.setText(videos.get(itemIndex).getTitle());
                        video_name.setText(videos.get(itemIndex).getName());
                        video_path.setText(videos.get(itemIndex).getData());
                        video_date_added.setText(videos.get(itemIndex).getDateAdded());
                        video_mime.setText(videos.get(itemIndex).getMime());
                        video_resolution.setText(videos.get(itemIndex).getResolution());
                        video_duration.setText(videos.get(itemIndex).getDuration());
                        video_size.setText(videos.get(itemIndex).getSizeReadable());

                    }

                } else {

                    mInflater = LayoutInflater.from(getActivity());
                    mView = mInflater.inflate(R.layout.dialog_box_details_multiple_video, null);
                    TextView video_size = mView.findViewById(R.id.video_size);
                    ok = mView.findViewById(R.id.btn_ok);
                    TextView total_selected = mView.findViewById(R.id.total_selected);
                    total_selected.setText("" + videosAdapter.getSelectedItemCount());
                    long totalVideosSize = 0;
                    for (int i = selectedItemsIndex.size() - 1; i >= 0; i--) {
                        // Sizes add up as longs; for example, selected videos of 1048576 and
                        // 2097152 bytes give 3145728, which is then formatted with false as the
                        // second argument.
                        totalVideosSize += videos.get(selectedItemsIndex.get(i)).getSize();
                    }
                    video_size.setText(TheUtility.humanReadableByteCount(totalVideosSize, false));

                }

                final Dialog detailsDialog = new Dialog(getActivity());
                detailsDialog.setContentView(mView);
                detailsDialog.show();

                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                    }
                });
                break;

            case R.id.menu_play:
                // Plays the first entry of the selection directly, without the interstitial.
                playVideo(selectedItemsIndex.get(0));
                return true;
        }

        return false;
    }

    /**
     * Runs however the mode ends, whether through an emptied selection, after a delete, or from
     * onPause; nulling the field returns taps to playing.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        videosAdapter.clearSelections();
    }

    private void playVideo(int index) {

        // isAdded guards against a fragment no longer attached, and the index check drops
        // NO_POSITION (-1), which getChildAdapterPosition returns for a view it cannot place.
        if (isAdded() && index >= 0) {

            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
            // Videos without a data path are not opened; the player gets the tapped index and the
            // full list in one bundle under "video_info".
            if (videos.get(index).getData() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", index);
                bundle.putSerializable("video_list", (Serializable) videos);
                i.putExtra("video_info", bundle);
                startActivity(i);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String title;
        // No arguments gives the all-videos title, "history" gives the history title, and
        // otherwise the folder name is shown unless an "about" key is present.
        if (fragArgs == null) {
            title = getResources().getString(R.string.all_videos);
        } else if (fragArgs.getString("history") != null) {
            title = context.getResources().getString(R.string.history);
        } else if (fragArgs.getString("about") == null) {
            title = fragArgs.getString("folder_name");
        } else {
            title = context.getResources().getString(R.string.about);
        }
        ((MainActivity) getActivity()).setActionBarTitle(title);
    }

    // Deletes the given videos in the background, then reloads the lists
    public class AsyncDeleteVideos extends AsyncTask<List<Long>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Only the first list is used; execute is always called here with a single list of IDs.
         */
        @SafeVarargs
        @Override
        protected final Void doInBackground(List<Long>... videoIDs) {

            // Uses the context saved in onCreateView, since the task may finish after the view is
            // gone.
            new VideosAndFoldersUtility(context).deleteVideos(videoIDs[0]);
            return null;
        }

        /**
         * Runs on the main thread after the deletion and asks MainActivity to reload its video and
         * folder lists, passing true.
         */
        @Override
        protected void onPostExecute(Void result) {
            ((MainActivity) context).loadVideosAndFoldersList(true);
        }
    }

    @Override
    public void onPause() {

        // Ending the mode on pause clears the selection, so it does not carry over when the user
        // comes back.
        if (actionMode != null)
            actionMode.finish();

        super.onPause();
    }

}
