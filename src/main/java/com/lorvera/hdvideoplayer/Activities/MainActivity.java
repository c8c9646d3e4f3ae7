/*
 * Loads every video from the media store, works out their parent folders and shows one
 * VideosListFragment as the whole content. The options menu is built from the folders field, so
 * loadVideosAndFoldersList has to run before onCreateOptionsMenu. Ids 0 and 1 are the fixed
 * entries, and the folder at index i gets id i + 2. Picking an item replaces the fragment with one
 * whose arguments name the choice.
 */
package com.lorvera.hdvideoplayer.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lorvera.hdvideoplayer.Fragments.VideosListFragment;
import com.lorvera.hdvideoplayer.Models.Video;
import com.lorvera.hdvideoplayer.R;
import com.lorvera.hdvideoplayer.Utils.VideosAndFoldersUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Static and public, so it holds the list from the latest load for any reader; each load
     * replaces it with a new list.
     */
    public static List<Video> videos = new ArrayList<>();
    private List<String> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any fragment or menu exists, because onCreateOptionsMenu reads folders.
        loadVideosAndFoldersList(false);
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on a first start.
        if (savedInstanceState == null)
            showVideosList(null);
    }

    public void setActionBarTitle(String title) {
        getActionBar().setTitle(title);
    }

    // With refresh, the list on screen is built again, keeping its arguments.
    public void loadVideosAndFoldersList(boolean refresh) {
        VideosAndFoldersUtility utility = new VideosAndFoldersUtility(this);
        videos = utility.fetchAllVideos();
        folders = utility.fetchFolders(videos);
        // Rebuilds the menu, because the folder entries may have changed.
        invalidateOptionsMenu();
        if (refresh) {
            Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
            // commitAllowingStateLoss avoids the exception that a plain commit throws once the
            // activity has saved its state.
            getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
        }
    }

    private void showVideosList(Bundle args) {
        VideosListFragment fragment = VideosListFragment.newInstance();
        // The all-videos entry passes null, which leaves the fragment without arguments.
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.all_videos);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.history);
        for (int i = 0; i < folders.size(); i++)
            menu.add(Menu.NONE, i + 2, Menu.NONE, new File(folders.get(i)).getName());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 0 keeps args null, id 1 asks for history, and id 3 maps back to folders.get(1).
        Bundle args = null;
        if (item.getItemId() == 1) {
            args = new Bundle();
            args.putString("history", "history");
        } else if (item.getItemId() > 1) {
            File folder = new File(folders.get(item.getItemId() - 2));
            args = new Bundle();
            args.putString("folder_path", folder.getPath());
            args.putString("folder_name", folder.getName());
        }
        showVideosList(args);
        return true;
    }
}
