/*
 * Plays a video full screen: the "url" extra goes through Utils.convertString and is played at
 * once in a VideoView with standard playback controls. The action bar's up arrow works like the
 * back button.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic.rice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import config.Utils;

import vn.velmeza.agrivinhlong3.R;

/**
 * Plays the video given as the "url" extra (a stored server path) on the whole screen.
 */
public class FullScreenImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Video");
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // The MediaController gives the user pause, seek and play controls over the VideoView.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(Utils.convertString(getIntent().getStringExtra("url")));
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every item, this one included, is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
