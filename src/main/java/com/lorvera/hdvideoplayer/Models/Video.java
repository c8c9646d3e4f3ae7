/*
 * An immutable, serializable record of one media store video row, read from a cursor by column
 * position so it can travel in bundles and in the history file. It keeps the raw values; the date,
 * duration and size getters format them for display on each call.
 */
package com.lorvera.hdvideoplayer.Models;

import android.database.Cursor;

import com.lorvera.hdvideoplayer.Utils.TheUtility;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class Video implements Serializable {

    /**
     * _ID is the key HistoryUtility matches on when it drops repeats.
     */
    private final long _ID, dateAdded, duration, size;
    private final String title, name, data, mime, resolution;

    // Reads the media store's columns _id, title, _display_name, _data, date_added (seconds), mime_type,
    // resolution, duration (milliseconds) and _size, in this order.
    public Video(Cursor c) {
        _ID = c.getLong(0);
        title = c.getString(1);
        name = c.getString(2);
        data = c.getString(3);
        dateAdded = c.getLong(4);
        mime = c.getString(5);
        resolution = c.getString(6);
        duration = c.getLong(7);
        size = c.getLong(8);
    }

    public long get_ID() {
        return _ID;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDateAdded() {
        // Seconds are multiplied by 1000 for Date and formatted in the default locale and time
        // zone; date_added 0 gives the epoch.
        return DateFormat.getDateTimeInstance().format(new Date(dateAdded * 1000));
    }

    public String getMime() {
        return mime;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        // Integer division drops partial seconds: 3723999 ms gives s = 3723.
        long s = duration / 1000;
        // Hours appear only from one hour up: 3723 s gives "1:02:03" and 125 s gives "2:05", with
        // the leading field unpadded.
        return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%d:%02d", s / 60, s % 60);
    }

    public long getSize() {
        return size;
    }

    public String getSizeReadable() {
        // Uses binary units, so 1536 bytes reads "1.5 KiB".
        return TheUtility.humanReadableByteCount(size, false);
    }
}
