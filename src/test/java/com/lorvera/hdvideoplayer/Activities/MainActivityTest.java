/*
 * Robolectric tests that drive MainActivity against an in-memory media store holding three small
 * files. They check the menu's lists, playback order and history, row taps, selection mode, the
 * delete and details dialogs, and the network check. Helpers click menu items, send raw touch
 * events with timed holds for long presses, read the fragment's private actionMode by reflection
 * and fetch the latest dialog. Posted work runs only when idle advances the main looper's clock,
 * so helpers idle before reading the screen.
 */
package com.lorvera.hdvideoplayer.Activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore.Video.Media;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvera.hdvideoplayer.Fragments.VideosListFragment;
import com.lorvera.hdvideoplayer.R;
import com.lorvera.hdvideoplayer.StartApp;
import com.lorvera.hdvideoplayer.Utils.HistoryUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test gets a fresh folder, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * files[0] is m/old/c.mp4, files[1] is m/b.mp4 and files[2] is a.mp4, in the order paths lists
     * them.
     */
    private final File[] files = new File[3];
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    // Rows a.mp4 (512 B), m/b.mp4 (1 KiB) and m/old/c.mp4 (2 KiB): the newest is listed first.
    @Before
    public void start() throws Exception {
        // Registers the in-memory provider under the media store authority so the app's queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, Media.EXTERNAL_CONTENT_URI.getAuthority());
        String[] paths = {"m/old/c.mp4", "m/b.mp4", "a.mp4"};
        for (int i = 0; i < 3; i++) {
            files[i] = new File(folder.getRoot(), paths[i]);
            files[i].getParentFile().mkdirs();
            // 2048 >> i gives sizes of 2048, 1024 and 512 bytes.
            Files.write(files[i].toPath(), new byte[2048 >> i]);
            // scan fills the title, name, path, size and mime type; the next lines override the
            // date and add the remaining columns.
            ContentValues values = StartApp.scan(files[i]);
            // date_added 0, 1 and 2 make a.mp4 the newest, so the descending query lists a, b, c.
            values.put(Media.DATE_ADDED, i);
            values.put(Media.RESOLUTION, "1280x720");
            // 3723000 ms shows as 1:02:03.
            values.put(Media.DURATION, 3723000);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        }
        // Runs AsyncTask background work inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the activity through create, start and resume, so the first list and the
        // menu exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private VideosListFragment fragment() {
        return (VideosListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_videos);
    }

    private void idle(long millis) {
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Shows the list of the menu item, then returns the title and the rows' titles.
    private List<String> show(int menuItem) {
        if (menuItem >= 0)
            shadowOf(activity).clickMenuItem(menuItem);
        idle(0);
        // The first element is the action bar title, so an empty list still gives size 1.
        List<String> shown = new ArrayList<>(Arrays.asList(activity.getActionBar().getTitle().toString()));
        for (int i = 0; i < list().getChildCount(); i++)
            shown.add(((TextView) list().getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        return shown;
    }

    // A long press on the first row given, then a tap on each other one.
    private void touch(boolean longPress, int... rows) {
        for (int row : rows) {
            View child = list().getChildAt(row);
            // Points 5 px inside the row's top-left corner.
            float x = child.getX() + 5, y = child.getY() + 5;
            long time = SystemClock.uptimeMillis();
            list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            // A 1000 ms hold passes the long-press timeout; 50 ms stays a tap.
            idle(longPress ? 1000 : 50);
            list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            idle(1000);
            // Only the first row given can get a long press.
            longPress = false;
        }
    }

    private ActionMode mode() throws Exception {
        // actionMode is private in the fragment; the tests read null as selection mode having
        // ended.
        Field field = VideosListFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(fragment());
    }

    private Dialog clickMenu(int id) throws Exception {
        // Calls the fragment's action-mode callback directly instead of tapping a menu view, then
        // takes the dialog it opened.
        fragment().onActionItemClicked(mode(), mode().getMenu().findItem(id));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsAllVideosAndAFolderEntryOnlyThatFolders() {
        // The title, then the rows newest first.
        assertEquals(Arrays.asList("All videos", "a", "b", "c"), show(-1));
        // Folders sort as the temporary root, m and m/old, so id 3 is m; only b.mp4 sits directly
        // in it, while c.mp4 is in m/old.
        assertEquals(Arrays.asList("m", "b"), show(3));
        // Back to all videos: the title plus three rows.
        assertEquals(4, show(0).size());
    }

    @Test
    public void playerMovesThroughTheListAndHistoryListsWhatWasPlayed() {
        // History starts empty: only the title is shown.
        assertEquals(Arrays.asList("History"), show(1));
        Bundle info = new Bundle();
        info.putSerializable("video_list", new ArrayList<>(MainActivity.videos));
        // The list is a, b, c, so index 2 starts on c.
        info.putInt("video_index", 2);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(activity, VideoPlayerActivity.class).putExtra("video_info", info)).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        // onCreate has already started playback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        String[] pressed = {"next", "prev", "prev", "prev", "next"};
        // next at the last video and prev at the first do nothing, so c stays c and a stays a.
        String[] expected = {"c", "b", "a", "a", "b"};
        for (int i = 0; i < pressed.length; i++) {
            // These are the controller's own next and prev buttons, found by their framework ids.
            player.mediaController.findViewById(Resources.getSystem().getIdentifier(pressed[i], "id", "android")).performClick();
            assertEquals(expected[i], player.getTitle());
            assertTrue(video.getVideoPath().endsWith("/" + expected[i] + ".mp4"));
        }
        // The plays were c, b, a, b; playing b again moves it to the front, which gives b, a, c.
        assertEquals(Arrays.asList("History", "b", "a", "c"), show(1));
    }

    @Test
    public void tapOpensThePlayerWithTheListAndTheRowsIndex() {
        // A plain tap on the second row, b.
        touch(false, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Bundle info = intent.getBundleExtra("video_info");
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, info.getInt("video_index"));
        // The player gets the whole loaded list and the tapped row's index.
        assertEquals(MainActivity.videos, info.getSerializable("video_list"));
    }

    @Test
    public void selectionModeTogglesRowsPlaysOneAndEnds() throws Exception {
        // A long press on a starts selection mode with one row selected.
        touch(true, 0);
        assertEquals("1 selected", mode().getTitle().toString());
        assertTrue(mode().getMenu().getItem(0).isVisible());
        touch(false, 2);
        assertEquals("2 selected", mode().getTitle().toString());
        // The first action item is visible with one selected row and hidden with two.
        assertFalse(mode().getMenu().getItem(0).isVisible());
        // Tapping both rows again deselects them; with none left the mode ends, and those taps did
        // not open the player.
        touch(false, 0, 2);
        assertNull(mode());
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(true, 1);
        // A long press on b, then Play, opens the player at index 1.
        clickMenu(R.id.menu_play);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getBundleExtra("video_info").getInt("video_index"));
        // Pausing the activity ends selection mode.
        controller.pause();
        assertNull(mode());
    }

    @Test
    public void deleteCancelsOrRemovesRowsAndFilesButNoUnrelatedHistory() throws Exception {
        // b is in the history and is never deleted here, so it must stay.
        HistoryUtility.addItem(activity, MainActivity.videos.get(1));
        // Selects a and c.
        touch(true, 0, 2);
        Dialog dialog = clickMenu(R.id.menu_delete);
        // Cancel closes the dialog and keeps all three rows.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(4, show(-1).size());
        clickMenu(R.id.menu_delete).findViewById(R.id.btn_ok).performClick();
        // After the confirmed delete, choosing all videos reloads the list.
        shadowOf(activity).clickMenuItem(0);
        activity.getFragmentManager().executePendingTransactions();
        assertNull(mode());
        // The provider's delete removed the files of c and a.
        assertFalse(files[0].exists() || files[2].exists());
        assertEquals(Arrays.asList("All videos", "b"), show(-1));
        assertEquals(1, MainActivity.videos.size());
        // History still holds b.
        assertEquals(Arrays.asList("History", "b"), show(1));
        touch(true, 0);
        clickMenu(R.id.menu_delete).findViewById(R.id.btn_ok).performClick();
        // Deleting b, the last row, empties the adapter at once.
        assertEquals(0, list().getAdapter().getItemCount());
        // b's file and history entry are checked only after the activity goes from pause to
        // destroy and the looper runs, and both are expected gone by then.
        controller.pause().stop().saveInstanceState(new Bundle()).destroy();
        idle(0);
        assertFalse(files[1].exists());
        assertEquals(0, HistoryUtility.getHistory(activity).size());
    }

    @Test
    public void detailsShowOneRowsFieldsOrSeveralRowsCountAndTotalSize() throws Exception {
        touch(true, 0);
        Dialog dialog = clickMenu(R.id.menu_details);
        // Fields of a: the path is files[2], 3723000 ms shows as 1:02:03 and the size is 512 B.
        String[] fields = {"a", "a.mp4", files[2].getPath(), MainActivity.videos.get(0).getDateAdded(), "video/mp4",
                "1280x720", "1:02:03", "512 B"};
        int[] ids = {R.id.video_title, R.id.video_name, R.id.video_path, R.id.video_date_added, R.id.video_mime,
                R.id.video_resolution, R.id.video_duration, R.id.video_size};
        for (int i = 0; i < ids.length; i++)
            assertEquals(fields[i], text(dialog, ids[i]));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // Adding b and c makes three rows and 512 + 1024 + 2048 = 3584 bytes, shown as 3.5 KiB.
        touch(false, 1, 2);
        dialog = clickMenu(R.id.menu_details);
        assertEquals("3", text(dialog, R.id.total_selected));
        assertEquals("3.5 KiB", text(dialog, R.id.video_size));
    }

    @Test
    public void isOnlineNeedsAConnectedActiveNetwork() {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // Robolectric's default active network counts as connected.
        assertTrue(fragment().isOnline());
        shadowOf(manager.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        assertFalse(fragment().isOnline());
        shadowOf(manager).setActiveNetworkInfo(null);
        // A disconnected active network and no active network both give false.
        assertFalse(fragment().isOnline());
    }
}
