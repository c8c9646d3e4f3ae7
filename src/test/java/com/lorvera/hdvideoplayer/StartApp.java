/*
 * Runs the app once under Robolectric against the in-memory media store and saves the first screen
 * as target/screen.png. The store is filled with every plain file in the folder named by the
 * videos system property. MainActivityTest reuses scan for its own rows. scan sets no resolution
 * or duration, so those columns stay null unless the caller adds them.
 */
package com.lorvera.hdvideoplayer;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore.Video.Media;
import android.view.View;

import com.lorvera.hdvideoplayer.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;

import mediastore.MediaStoreProvider;

// The start, not a test (see README): adds the files to the media store as a media scanner would.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static ContentValues scan(File file) {
        ContentValues values = new ContentValues();
        // The title is the name without its last extension: movie.final.mp4 gives movie.final, and
        // a name with no dot is kept whole.
        values.put(Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put(Media.DISPLAY_NAME, file.getName());
        values.put(Media.DATA, file.getPath());
        values.put(Media.SIZE, file.length());
        // Converted to seconds, the unit the Video model reads date_added in.
        values.put(Media.DATE_ADDED, file.lastModified() / 1000);
        // Guessed from the file name only; an unknown extension gives null.
        values.put(Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        return values;
    }

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, Media.EXTERNAL_CONTENT_URI.getAuthority());
        // listFiles is not recursive, so files in subfolders are skipped; the property must be
        // set, or getProperty gives null and new File throws.
        for (File file : new File(System.getProperty("videos")).getAbsoluteFile().listFiles())
            if (file.isFile())
                RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, scan(file));
        View screen = Robolectric.setupActivity(MainActivity.class).getWindow().getDecorView();
        // NATIVE graphics mode draws real pixels, so the bitmap holds the rendered screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must already
        // exist or the stream cannot open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
