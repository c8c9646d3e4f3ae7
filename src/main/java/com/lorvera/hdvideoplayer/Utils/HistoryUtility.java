/*
 * Reads the whole list from the file, changes it and writes it all back on every add or removal,
 * so each call costs a full read and write. addItem keeps at most one entry per media id.
 */
package com.lorvera.hdvideoplayer.Utils;

import android.content.Context;

import com.lorvera.hdvideoplayer.Models.Video;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

// The played videos, most recent first, kept as a Serializable list in the app's private storage.
public class HistoryUtility {

    private static final String FILE_NAME = "history";

    public static List<Video> getHistory(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
            return (List<Video>) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void addItem(Context context, Video video) {
        List<Video> history = getHistory(context);
        if (history == null)
            history = new ArrayList<>();
        // Walks backwards so that removals don't shift the indices still to be checked; every
        // entry with the same _ID goes, so one is left after the insert.
        for (int i = history.size() - 1; i >= 0; i--)
            if (history.get(i).get_ID() == video.get_ID())
                history.remove(i);
        history.add(0, video);
        saveHistory(context, history);
    }

    public static void removeItemAt(Context context, int index) {
        List<Video> history = getHistory(context);
        // Needs an existing history with an entry at index, counted from the most recent; with no
        // file, getHistory gives null and this throws.
        history.remove(index);
        saveHistory(context, history);
    }

    private static void saveHistory(Context context, List<Video> history) {
        // MODE_PRIVATE replaces the file each time instead of appending to it.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(history);
        } catch (IOException e) {
            // Write failures reach the caller as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }
}
