/*
 * Shows a full-screen safety video screen on the YouTube player base activity, hiding the system
 * bars in immersive mode, and inflating the layout that holds the player view.
 */
package com.ralvimex.drive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.utilities.SharedPreference;

public class Safety_VideoActivity extends YouTubeBaseActivity {
    private final class MyPlaybackEventListener {

    }

    private final class MyPlayerStateChangeListener {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety__video);
        View decorView = getWindow().getDecorView();
        // IMMERSIVE together with HIDE_NAVIGATION keeps the bars hidden through ordinary touches
        // until the user swipes from a screen edge.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        new SharedPreference(Safety_VideoActivity.this);
        YouTubePlayerView youTubePlayerView =
                (YouTubePlayerView) findViewById(R.id.youtube_player_view);

        new MyPlayerStateChangeListener();
        new MyPlaybackEventListener();
       }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
