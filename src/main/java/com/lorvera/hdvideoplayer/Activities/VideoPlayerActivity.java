/*
 * Plays one video from a list passed in the launching intent's video_info bundle, starting at its
 * video_index. The video plays in a VideoView with a MediaController. The controller's next and
 * previous buttons step videoIndex by one through playVideo. playVideo ignores steps past either
 * end and records each video it plays in the history.
 */
package com.lorvera.hdvideoplayer.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorvera.hdvideoplayer.Models.Video;
import com.lorvera.hdvideoplayer.Utils.HistoryUtility;

import java.util.List;

public class VideoPlayerActivity extends Activity {

    VideoView videoView;
    MediaController mediaController;
    private List<Video> videos;
    private int videoIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle videoInfo = getIntent().getBundleExtra("video_info");
        // video_info must be present, or getBundleExtra gives null and this line throws; the list
        // must have been stored as a Serializable List<Video>.
        videos = (List<Video>) videoInfo.getSerializable("video_list");

        videoView = new VideoView(this);
        setContentView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // The first listener serves the next button and the second serves the previous one.
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(videoIndex + 1);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(videoIndex - 1);
            }
        });
        videoView.setMediaController(mediaController);
        // An out-of-range starting index plays nothing and leaves the view empty.
        playVideo(videoInfo.getInt("video_index"));
    }

    private void playVideo(int index) {
        // With three videos, index 3 or -1 returns at once, so videoIndex, the title and the
        // history all stay unchanged.
        if (index < 0 || index >= videos.size())
            return;
        videoIndex = index;
        Video video = videos.get(index);
        setTitle(video.getTitle());
        videoView.setVideoPath(video.getData());
        videoView.start();
        // Each play, a repeat included, moves that video to the front of the history.
        HistoryUtility.addItem(this, video);
    }
}
