/*
 * Wraps the media store's external video table. It reads every row as a Video, newest first,
 * filters videos by parent folder, lists the distinct folders and deletes rows by id. Each fetch
 * queries the store again; nothing is cached between calls.
 */
package com.lorvera.hdvideoplayer.Utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Video.Media;

import com.lorvera.hdvideoplayer.Models.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class VideosAndFoldersUtility {

    /**
     * The order must match the column positions that the Video constructor reads.
     */
    private static final String[] COLUMNS = {Media._ID, Media.TITLE, Media.DISPLAY_NAME, Media.DATA, Media.DATE_ADDED,
            Media.MIME_TYPE, Media.RESOLUTION, Media.DURATION, Media.SIZE};

    private final Context context;

    public VideosAndFoldersUtility(Context context) {
        this.context = context;
    }

    public List<Video> fetchAllVideos() {
        List<Video> videos = new ArrayList<>();
        // A null cursor gives an empty list.
        Cursor c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null, Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext())
                videos.add(new Video(c));
            c.close();
        }
        return videos;
    }

    // Only the videos directly in the folder, not in its subfolders.
    public List<Video> fetchVideosByFolder(String folderPath) {
        List<Video> videos = new ArrayList<>();
        // Compares exact path strings; getParent has no trailing slash, so a folderPath ending in
        // one matches nothing.
        for (Video video : fetchAllVideos())
            if (folderPath.equals(new File(video.getData()).getParent()))
                videos.add(video);
        return videos;
    }

    public List<String> fetchFolders(List<Video> videos) {
        // The TreeSet drops duplicate parents and sorts them as strings, which fixes the order of
        // the folder entries in MainActivity's menu.
        TreeSet<String> folders = new TreeSet<>();
        for (Video video : videos)
            folders.add(new File(video.getData()).getParent());
        return new ArrayList<>(folders);
    }

    public void deleteVideos(List<Long> ids) {
        // Issues one delete per id, with the id as a bound argument; an empty list deletes
        // nothing.
        for (long id : ids)
            context.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, Media._ID + " = ?", new String[]{String.valueOf(id)});
    }
}
